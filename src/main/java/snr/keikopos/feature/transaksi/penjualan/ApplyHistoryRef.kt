package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards an Int to applyHistory; receiver must be a PenjualanViewModel.
 */
internal class ApplyHistoryRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, PenjualanViewModel::class.java, "applyHistory", "applyHistory(I)V", 0), Function1<Int, Any?> {
    override fun invoke(p1: Int) { (receiver as PenjualanViewModel).applyHistory(p1) }
}
