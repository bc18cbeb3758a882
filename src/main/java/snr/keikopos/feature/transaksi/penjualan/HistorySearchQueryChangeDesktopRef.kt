package snr.keikopos.feature.transaksi.penjualan

/**
 * Targets the same method as HistorySearchQueryChangeRef and takes the same search text.
 */
internal class HistorySearchQueryChangeDesktopRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, PenjualanViewModel::class.java, "onHistorySearchQueryChange", "onHistorySearchQueryChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(p1: String) { (receiver as PenjualanViewModel).onHistorySearchQueryChange(p1) }
}
