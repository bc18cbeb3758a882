package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards an Int to undeleteHistory on the PenjualanViewModel receiver.
 */
internal class UndeleteHistoryRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, PenjualanViewModel::class.java, "undeleteHistory", "undeleteHistory(I)V", 0), Function1<Int, Any?> {
    override fun invoke(p1: Int) { (receiver as PenjualanViewModel).undeleteHistory(p1) }
}
