/*
 * Calls the view model's history load and returns once that call completes.
 */
package snr.keikopos.feature.transaksi.returbeli

suspend fun ReturBeliHistoryLoad(viewModel: ReturBeliViewModel)
{
    viewModel.loadHistory()
}
