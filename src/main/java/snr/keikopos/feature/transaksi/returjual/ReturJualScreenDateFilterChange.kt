/*
 * Forwards each new date filter value unchanged to onDateFilterChange on the view model.
 */
package snr.keikopos.feature.transaksi.returjual

internal class ReturJualScreenDateFilterChange(private val viewModel: ReturJualViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onDateFilterChange(value)
    }
}
