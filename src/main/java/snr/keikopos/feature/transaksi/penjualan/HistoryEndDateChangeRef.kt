package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound one-argument reference to onHistoryEndDateChange.
 */
internal class HistoryEndDateChangeRef(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(date: String) { receiver.onHistoryEndDateChange(date) }
}
