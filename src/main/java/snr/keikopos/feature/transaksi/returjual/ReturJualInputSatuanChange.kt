/*
 * Hands each chosen unit string to the view model's onSatuanChange handler.
 */
package snr.keikopos.feature.transaksi.returjual

internal class ReturJualInputSatuanChange(private val viewModel: ReturJualViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onSatuanChange(value)
}
