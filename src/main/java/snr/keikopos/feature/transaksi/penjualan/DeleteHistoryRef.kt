package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards an Int to deleteHistory; receiver must be a PenjualanViewModel.
 */
internal class DeleteHistoryRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, PenjualanViewModel::class.java, "deleteHistory", "deleteHistory(I)V", 0), Function1<Int, Any?> {
    override fun invoke(p1: Int) { (receiver as PenjualanViewModel).deleteHistory(p1) }
}
