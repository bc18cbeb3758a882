package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound one-argument reference to onHistoryDateFilterChange.
 */
internal class HistoryDateFilterChangeRef(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(filter: String) { receiver.onHistoryDateFilterChange(filter) }
}
