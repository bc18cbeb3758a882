/*
 * Holds the app version name and its numeric version code.
 */
package snr.keikopos

object BuildKonfig {
    val APP_VERSION: String = "3.0.8"
    val VERSION_CODE: Int = 308
}
