package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound one-argument reference to onHistoryStartDateChange; its name and signature string must
 * match that method.
 */
internal class HistoryStartDateChangeRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, PenjualanViewModel::class.java, "onHistoryStartDateChange", "onHistoryStartDateChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(p1: String) { (receiver as PenjualanViewModel).onHistoryStartDateChange(p1) }
}
