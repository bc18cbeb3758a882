/*
 * Forwards each new start date string unchanged to onStartDateChange on the view model.
 */
package snr.keikopos.feature.transaksi.returjual

internal class ReturJualScreenStartDateChange(private val viewModel: ReturJualViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onStartDateChange(value)
    }
}
