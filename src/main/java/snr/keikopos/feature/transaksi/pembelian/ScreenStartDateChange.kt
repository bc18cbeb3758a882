package snr.keikopos.feature.transaksi.pembelian

internal class ScreenStartDateChange(
    private val viewModel: PembelianViewModel
) : (String) -> Unit {

    override fun invoke(date: String) {
        // Passes date unchanged; no parsing or validation happens here.
        viewModel.onStartDateChange(date)
    }

}
