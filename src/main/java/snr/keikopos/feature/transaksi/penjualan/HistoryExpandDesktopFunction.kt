package snr.keikopos.feature.transaksi.penjualan

/**
 * Forwards a String to onHistoryExpand on its PenjualanViewModel.
 */
internal class HistoryExpandDesktopFunction(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(noTrx: String) { receiver.onHistoryExpand(noTrx) }
}
