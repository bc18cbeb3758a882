package snr.keikopos.feature.transaksi.pembelian

import kotlinx.coroutines.CoroutineScope

internal class MobileSheetLoadHistory(
    private val viewModel: PembelianViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * The receiver scope p1 is unused; loadHistory suspends the calling coroutine.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        viewModel.loadHistory()
    }
}
