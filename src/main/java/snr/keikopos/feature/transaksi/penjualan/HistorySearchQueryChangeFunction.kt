package snr.keikopos.feature.transaksi.penjualan

/**
 * Forwards its one argument to onHistorySearchQueryChange.
 */
internal class HistorySearchQueryChangeFunction(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(query: String) { receiver.onHistorySearchQueryChange(query) }
}
