package snr.keikopos.feature.transaksi.pembelian

import kotlinx.coroutines.CoroutineScope

internal class MobileSheetLoadHistory(
    private val viewModel: PembelianViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * The receiver scope is unused; loadHistory suspends the calling coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.loadHistory()
    }
}
