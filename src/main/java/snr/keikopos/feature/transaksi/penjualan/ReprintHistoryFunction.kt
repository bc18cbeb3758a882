package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
internal class ReprintHistoryFunction(private val receiver: PenjualanViewModel) : Function1<Int, Unit> {
  override fun invoke(index: Int) = receiver.reprintHistory(index)
}
