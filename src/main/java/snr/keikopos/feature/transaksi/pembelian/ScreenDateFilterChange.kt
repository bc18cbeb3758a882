package snr.keikopos.feature.transaksi.pembelian

internal class ScreenDateFilterChange(
    private val viewModel: PembelianViewModel
) : (String) -> Unit {

    override fun invoke(filter: String) {
        // Passes filter unchanged; no parsing or validation happens here.
        viewModel.onDateFilterChange(filter)
    }

}
