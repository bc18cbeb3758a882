package snr.keikopos.feature.transaksi.penjualan

/**
 * Bound reference that forwards an Int to reprintHistory on the PenjualanViewModel receiver.
 */
internal class ReprintHistoryRef(private val receiver: PenjualanViewModel) : Function1<Int, Any?> {
    override fun invoke(index: Int) { receiver.reprintHistory(index) }
}
