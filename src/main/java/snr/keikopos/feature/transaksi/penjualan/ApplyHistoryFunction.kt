package snr.keikopos.feature.transaksi.penjualan

/**
 * Forwards an Int to applyHistory on its PenjualanViewModel.
 */
internal class ApplyHistoryFunction(private val receiver: PenjualanViewModel) : Function1<Int, Any?> {
    override fun invoke(index: Int) { receiver.applyHistory(index) }
}
