package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class HistoryDateFilterChangeFunction(private val receiver: Any) : Function1<String, Unit> {
  /**
   * The String is forwarded unchanged, with no check for empty or format.
   */
  override fun invoke(p1: String) = (receiver as PenjualanViewModel).onHistoryDateFilterChange(p1)
}
