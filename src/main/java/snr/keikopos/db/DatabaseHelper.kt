package snr.keikopos.db

import java.io.File

/**
 * The one local database. It is opened on first use and stays open for the life of the process.
 */
object DatabaseHelper {
    val database: AppDatabase by lazy { AppDatabase(getDatabasePath()) }
}

/** The SQLite file under the user's home folder (~/.keikopos/keikopos.db); the folder is created. */
fun getDatabasePath(): String {
    val dir = File(System.getProperty("user.home"), ".keikopos")
    dir.mkdirs()
    return File(dir, "keikopos.db").absolutePath
}

fun readFileBytes(path: String): ByteArray = File(path).readBytes()
