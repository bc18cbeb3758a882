package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
internal class DeleteHistoryFunction(private val receiver: PenjualanViewModel) : Function1<Int, Unit> {
  /**
   * The Int argument is forwarded as is; nothing here checks its range.
   */
  override fun invoke(index: Int) = receiver.deleteHistory(index)
}
