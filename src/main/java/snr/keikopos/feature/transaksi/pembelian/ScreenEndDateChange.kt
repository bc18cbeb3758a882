package snr.keikopos.feature.transaksi.pembelian

internal class ScreenEndDateChange(
    private val viewModel: PembelianViewModel
) : (String) -> Unit{

    override fun invoke(p1: String) {
        // Passes p1 unchanged; no parsing or validation happens here.
        viewModel.onEndDateChange(p1)
    }

}
