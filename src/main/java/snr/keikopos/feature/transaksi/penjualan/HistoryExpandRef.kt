package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards a String to onHistoryExpand on the PenjualanViewModel receiver.
 */
internal class HistoryExpandRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, PenjualanViewModel::class.java, "onHistoryExpand", "onHistoryExpand(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(p1: String) { (receiver as PenjualanViewModel).onHistoryExpand(p1) }
}
