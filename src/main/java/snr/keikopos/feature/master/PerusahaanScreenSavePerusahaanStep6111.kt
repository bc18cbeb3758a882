package snr.keikopos.feature.master

/**
 * Only forwards the call, so errors from savePerusahaan propagate to the caller unchanged.
 */
suspend fun savePerusahaanStep6111(savePerusahaan: suspend () -> Unit) {
    savePerusahaan()
}
