/*
 * Forwards each typed search term unchanged to onSearchTermChange on the view model.
 */
package snr.keikopos.feature.transaksi.returjual

internal class ReturJualScreenSearchTermChange(private val viewModel: ReturJualViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onSearchTermChange(value)
}
