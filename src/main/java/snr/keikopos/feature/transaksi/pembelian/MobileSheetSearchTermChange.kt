package snr.keikopos.feature.transaksi.pembelian

internal class MobileSheetSearchTermChange (
    private val viewModel: PembelianViewModel
) : (String) -> Unit {

    override fun invoke(term: String) {
        // Passes term unchanged; no trimming or validation happens here.
        viewModel.onSearchTermChange(term)
    }

}
