package snr.keikopos.feature.transaksi.penjualan

/**
 * Forwards an Int to undeleteHistory on its PenjualanViewModel.
 */
internal class UndeleteHistoryDesktopFunction(private val receiver: PenjualanViewModel) : Function1<Int, Any?> {
    override fun invoke(index: Int) { receiver.undeleteHistory(index) }
}
