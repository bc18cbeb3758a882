package snr.keikopos.feature.transaksi.penjualan

/**
 * Forwards an Int to deleteHistory on its PenjualanViewModel.
 */
internal class DeleteHistoryDesktopFunction(private val receiver: PenjualanViewModel) : Function1<Int, Any?> {
    override fun invoke(index: Int) { receiver.deleteHistory(index) }
}
