package snr.keikopos.feature.transaksi.pembelian

internal class ScreenSearchTermChange(
    private val viewModel: PembelianViewModel
) : (String) -> Unit {

    override fun invoke(p1: String) {
        // Passes p1 unchanged; no trimming or validation happens here.
        viewModel.onSearchTermChange(p1)
    }

}
