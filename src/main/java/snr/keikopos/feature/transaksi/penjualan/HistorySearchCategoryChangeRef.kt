package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound one-argument reference to onHistorySearchCategoryChange.
 */
internal class HistorySearchCategoryChangeRef(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(category: String) { receiver.onHistorySearchCategoryChange(category) }
}
