package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound one-argument reference to onHistoryStartDateChange.
 */
internal class HistoryStartDateChangeRef(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(date: String) { receiver.onHistoryStartDateChange(date) }
}
