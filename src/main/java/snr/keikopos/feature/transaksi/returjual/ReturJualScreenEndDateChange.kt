/*
 * Forwards each new end date string unchanged to onEndDateChange on the view model.
 */
package snr.keikopos.feature.transaksi.returjual

internal class ReturJualScreenEndDateChange(private val viewModel: ReturJualViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onEndDateChange(value)
    }
}
