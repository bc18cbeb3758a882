/*
 * Passes each edited location string straight to onLokasiChange on the view model.
 */
package snr.keikopos.feature.transaksi.returjual

internal class ReturJualInfoLokasiChange(private val viewModel: ReturJualViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onLokasiChange(value)
}
