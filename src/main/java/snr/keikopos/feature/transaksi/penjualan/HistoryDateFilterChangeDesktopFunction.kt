package snr.keikopos.feature.transaksi.penjualan

/**
 * Forwards its one argument to onHistoryDateFilterChange.
 */
internal class HistoryDateFilterChangeDesktopFunction(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(filter: String) { receiver.onHistoryDateFilterChange(filter) }
}
