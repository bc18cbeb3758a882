package snr.keikopos.feature.master

/**
 * Only forwards the call, and any exception from savePerusahaan reaches the caller.
 */
suspend fun savePerusahaanStep4311(savePerusahaan: suspend () -> Unit) {
    savePerusahaan()
}
