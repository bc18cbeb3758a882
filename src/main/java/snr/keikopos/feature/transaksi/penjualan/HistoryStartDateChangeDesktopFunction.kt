package snr.keikopos.feature.transaksi.penjualan

/**
 * Forwards its one argument to onHistoryStartDateChange.
 */
internal class HistoryStartDateChangeDesktopFunction(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(date: String) { receiver.onHistoryStartDateChange(date) }
}
