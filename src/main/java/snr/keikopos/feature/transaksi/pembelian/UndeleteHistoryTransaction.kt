/*
 * Restores a deleted purchase transaction through the view model's repository, then reports
 * success or failure as a toast in state and reloads the history list.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliHeadModel

internal class UndeleteHistoryTransaction(
    private val viewModel: PembelianViewModel,
    private val item: BeliHeadModel
) {
    suspend operator fun invoke() {
        try {
            // A null noTrx is sent to the repository as an empty string rather than failing here.
            viewModel.beliRepository.undeleteTransaction(item.noTrx ?: "")
            viewModel.state = viewModel.state.copy(errorMessage = "Transaksi berhasil dipulihkan", errorLevel = ToastLevel.Success)
            // Runs only when undelete returns normally; any exception skips the reload and sets
            // the Danger toast instead.
            viewModel.loadHistory()
        } catch (e: Exception) {
            viewModel.state = viewModel.state.copy(errorMessage = "Gagal memulihkan: ${e.message}", errorLevel = ToastLevel.Danger)
        } finally {
            // isLoading is cleared on every outcome, and copy keeps the toast just set.
            viewModel.state = viewModel.state.copy(isLoading = false)
        }
    }
}
