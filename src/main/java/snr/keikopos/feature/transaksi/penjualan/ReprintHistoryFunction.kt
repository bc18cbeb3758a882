package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class ReprintHistoryFunction(private val receiver: Any) : Function1<Int, Unit> {
  /**
   * The receiver type is checked only by this cast, at each invocation.
   */
  override fun invoke(p1: Int) = (receiver as PenjualanViewModel).reprintHistory(p1)
}
