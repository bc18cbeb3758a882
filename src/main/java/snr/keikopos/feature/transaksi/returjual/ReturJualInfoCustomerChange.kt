/*
 * Forwards each new customer text value to the view model's onCustomerChange handler.
 */
package snr.keikopos.feature.transaksi.returjual

internal class ReturJualInfoCustomerChange(private val viewModel: ReturJualViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onCustomerChange(value)
}
