package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class UndeleteHistoryFunction(private val receiver: Any) : Function1<Int, Unit> {
  /**
   * A non-PenjualanViewModel receiver throws ClassCastException only once invoked.
   */
  override fun invoke(p1: Int) = (receiver as PenjualanViewModel).undeleteHistory(p1)
}
