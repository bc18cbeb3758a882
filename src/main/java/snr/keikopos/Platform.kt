package snr.keikopos

/** The platform the app runs on; on the JVM its name holds "Java" and the OS, e.g. "Java 17 desktop (Linux)". */
class Platform(val name: String)

fun getPlatform(): Platform =
    Platform("Java ${System.getProperty("java.version")} desktop (${System.getProperty("os.name")})")
