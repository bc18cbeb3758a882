package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards an Int to reprintHistory on the PenjualanViewModel receiver.
 */
internal class ReprintHistoryRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, PenjualanViewModel::class.java, "reprintHistory", "reprintHistory(I)V", 0), kotlin.jvm.functions.Function1<Int, kotlin.Unit> {
    override fun invoke(p1: Int) { (receiver as PenjualanViewModel).reprintHistory(p1) }
}
