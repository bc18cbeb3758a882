package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class DeleteHistoryFunction(private val receiver: Any) : Function1<Int, Unit> {
  /**
   * The Int argument is forwarded as is; nothing here checks its range.
   */
  override fun invoke(p1: Int) = (receiver as PenjualanViewModel).deleteHistory(p1)
}
