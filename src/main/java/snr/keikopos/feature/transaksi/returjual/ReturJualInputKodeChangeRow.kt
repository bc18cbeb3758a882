/*
 * Relays every edit of the row's code input to onKodeInputChange on the view model.
 */
package snr.keikopos.feature.transaksi.returjual

internal class ReturJualInputKodeChangeRow(private val viewModel: ReturJualViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onKodeInputChange(value)
}
