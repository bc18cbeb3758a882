package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards a String to onHistoryExpand on the PenjualanViewModel receiver.
 */
internal class HistoryExpandRef(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(noTrx: String) { receiver.onHistoryExpand(noTrx) }
}
