package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards an Int to applyHistory; receiver must be a PenjualanViewModel.
 */
internal class ApplyHistoryRef(private val receiver: PenjualanViewModel) : Function1<Int, Any?> {
    override fun invoke(index: Int) { receiver.applyHistory(index) }
}
