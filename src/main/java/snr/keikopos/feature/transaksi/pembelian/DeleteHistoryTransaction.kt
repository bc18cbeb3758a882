/*
 * Deletes a purchase transaction, reports the outcome through errorMessage and errorLevel in
 * state, and reloads history only after the delete succeeds.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliHeadModel

internal suspend fun PembelianViewModel.deleteHistoryTransaction(item: BeliHeadModel) {
    try {
        // A null noTrx is sent as an empty string.
        beliRepository.deleteTransaction(item.noTrx ?: "")
        state = state.copy(errorMessage = "Transaksi berhasil dihapus", errorLevel = ToastLevel.Success)
        // Reload the history list from repository
        loadHistory()
    } catch (e: Exception) {
        println("Exception saat menghapus transaksi pembelian: ${e.message}, NoTrx=${item.noTrx}")
        state = state.copy(
            errorMessage = "Gagal menghapus: ${e.message}",
            errorLevel = ToastLevel.Danger
        )
    } finally {
        // Clears isLoading on success and failure alike.
        state = state.copy(
            isLoading = false
        )
    }
}
