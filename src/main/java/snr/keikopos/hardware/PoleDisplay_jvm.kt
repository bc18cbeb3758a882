package snr.keikopos.hardware

import java.io.File

/**
 * JVM stub implementation.
 * Writes the text to a file in the temp directory instead of a real port and logs it.
 */
fun writeToPolePort(comPort: String, text: String) {
    try {
        val tmpDir = System.getProperty("java.io.tmpdir") ?: "."
        // Only letters, digits, '_' and '-' survive, so "/dev/ttyS0" becomes "_dev_ttyS0" and the
        // file stays in tmpdir.
        val safePort = comPort.replace("[^A-Za-z0-9_-]".toRegex(), "_")
        val f = File(tmpDir, "pole_${safePort}.txt")
        // Each call overwrites the file, so only the latest text is kept.
        f.writeText(text)
        println("PoleDisplay[$comPort] -> $text (wrote to ${f.absolutePath})")
    } catch (e: Exception) {
        println("PoleDisplay JVM: gagal menulis ke port $comPort: ${e.message}")
    }
}
