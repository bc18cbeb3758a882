package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound one-argument reference to onHistorySearchQueryChange.
 */
internal class HistorySearchQueryChangeRef(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(query: String) { receiver.onHistorySearchQueryChange(query) }
}
