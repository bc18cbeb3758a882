/*
 * Runs an immediate upload of unsynced purchases; any exception is logged and swallowed.
 */
package snr.keikopos.feature.transaksi.pembelian

internal suspend fun PembelianViewModel.uploadUnsyncedNow() {
    try {
        beliRepository.uploadUnsynced()
    } catch (e: Exception) {
        println("Immediate sync failed: ${e.message}")
    }
}
