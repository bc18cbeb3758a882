package snr.keikopos.feature.transaksi.penjualan

/**
 * Forwards its one argument to onHistoryEndDateChange.
 */
internal class HistoryEndDateChangeDesktopFunction(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(date: String) { receiver.onHistoryEndDateChange(date) }
}
