/*
 * Hands each unit string chosen in a row to the view model's onSatuanChange handler.
 */
package snr.keikopos.feature.transaksi.returjual

internal class ReturJualInputSatuanChangeRow(private val viewModel: ReturJualViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onSatuanChange(value)
}
