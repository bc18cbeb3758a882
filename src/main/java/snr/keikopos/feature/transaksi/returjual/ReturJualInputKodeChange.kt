/*
 * Relays every edit of the code input to onKodeInputChange on the view model.
 */
package snr.keikopos.feature.transaksi.returjual

internal class ReturJualInputKodeChange(private val viewModel: ReturJualViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onKodeInputChange(value)
}
