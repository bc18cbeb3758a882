package snr.keikopos.feature.transaksi.penjualan

/**
 * Targets the same method as HistorySearchCategoryChangeRef and takes the same category String.
 */
internal class HistorySearchCategoryChangeDesktopRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, PenjualanViewModel::class.java, "onHistorySearchCategoryChange", "onHistorySearchCategoryChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(p1: String) { (receiver as PenjualanViewModel).onHistorySearchCategoryChange(p1) }
}
