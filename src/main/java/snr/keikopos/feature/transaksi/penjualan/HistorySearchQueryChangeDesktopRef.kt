package snr.keikopos.feature.transaksi.penjualan

/**
 * Targets the same method as HistorySearchQueryChangeRef and takes the same search text.
 */
internal class HistorySearchQueryChangeDesktopRef(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(query: String) { receiver.onHistorySearchQueryChange(query) }
}
