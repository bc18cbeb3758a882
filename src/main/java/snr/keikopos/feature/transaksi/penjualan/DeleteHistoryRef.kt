package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards an Int to deleteHistory; receiver must be a PenjualanViewModel.
 */
internal class DeleteHistoryRef(private val receiver: PenjualanViewModel) : Function1<Int, Any?> {
    override fun invoke(index: Int) { receiver.deleteHistory(index) }
}
