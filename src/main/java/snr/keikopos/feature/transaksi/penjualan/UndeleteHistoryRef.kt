package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards an Int to undeleteHistory on the PenjualanViewModel receiver.
 */
internal class UndeleteHistoryRef(private val receiver: PenjualanViewModel) : Function1<Int, Any?> {
    override fun invoke(index: Int) { receiver.undeleteHistory(index) }
}
