package snr.keikopos.feature.transaksi.penjualan

/**
 * Targets the same method as HistorySearchCategoryChangeRef and takes the same category String.
 */
internal class HistorySearchCategoryChangeDesktopRef(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(category: String) { receiver.onHistorySearchCategoryChange(category) }
}
