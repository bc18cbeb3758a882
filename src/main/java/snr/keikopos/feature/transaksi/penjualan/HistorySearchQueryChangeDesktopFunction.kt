package snr.keikopos.feature.transaksi.penjualan

/**
 * Targets the same method as HistorySearchQueryChangeFunction and takes the same search text.
 */
internal class HistorySearchQueryChangeDesktopFunction(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(query: String) { receiver.onHistorySearchQueryChange(query) }
}
