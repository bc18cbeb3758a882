package snr.keikopos.feature.transaksi.pembelian

internal class ScreenEndDateChange(
    private val viewModel: PembelianViewModel
) : (String) -> Unit{

    override fun invoke(date: String) {
        // Passes date unchanged; no parsing or validation happens here.
        viewModel.onEndDateChange(date)
    }

}
