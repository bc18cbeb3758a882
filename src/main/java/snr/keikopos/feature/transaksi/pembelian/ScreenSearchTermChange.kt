package snr.keikopos.feature.transaksi.pembelian

internal class ScreenSearchTermChange(
    private val viewModel: PembelianViewModel
) : (String) -> Unit {

    override fun invoke(term: String) {
        // Passes term unchanged; no trimming or validation happens here.
        viewModel.onSearchTermChange(term)
    }

}
