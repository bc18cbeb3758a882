/*
 * Calls the passed suspending save action once; its exceptions reach the caller.
 */
package snr.keikopos.feature.master

suspend fun savePerusahaanOnEnter(savePerusahaan: suspend () -> Unit) {
    savePerusahaan()
}
