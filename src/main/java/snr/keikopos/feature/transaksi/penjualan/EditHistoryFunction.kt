package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class EditHistoryFunction(private val receiver: Any) : Function1<Int, Unit> {
  /**
   * The receiver is cast at each call; the Int passes through unchanged.
   */
  override fun invoke(p1: Int) = (receiver as PenjualanViewModel).editHistory(p1)
}
