package snr.keikopos.feature.transaksi.penjualan

/**
 * Forwards an Int to reprintHistory on its PenjualanViewModel.
 */
internal class ReprintHistoryDesktopFunction(private val receiver: PenjualanViewModel) : Function1<Int, Any?> {
    override fun invoke(index: Int) { receiver.reprintHistory(index) }
}
