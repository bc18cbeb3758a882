package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards an Int to reprintHistory on the PenjualanViewModel receiver.
 */
internal class ReprintHistoryRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, PenjualanViewModel::class.java, "reprintHistory", "reprintHistory(I)V", 0), Function1<Int, Any?> {
    override fun invoke(p1: Int) { (receiver as PenjualanViewModel).reprintHistory(p1) }
}
