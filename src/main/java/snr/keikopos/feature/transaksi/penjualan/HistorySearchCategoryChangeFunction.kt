/*
 * Adapts onHistorySearchCategoryChange to a String-taking Function1 for callers that expect one.
 */
package snr.keikopos.feature.transaksi.penjualan

/**
 * Forwards its one argument to onHistorySearchCategoryChange.
 */
internal class HistorySearchCategoryChangeFunction(private val receiver: PenjualanViewModel) : Function1<String, Any?> {
    override fun invoke(category: String) { receiver.onHistorySearchCategoryChange(category) }
}
