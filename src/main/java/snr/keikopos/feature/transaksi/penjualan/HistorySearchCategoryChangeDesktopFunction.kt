package snr.keikopos.feature.transaksi.penjualan

/**
 * Targets the same method as HistorySearchCategoryChangeFunction and takes the same category String.
 */
internal class HistorySearchCategoryChangeDesktopFunction(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(category: String) { receiver.onHistorySearchCategoryChange(category) }
}
