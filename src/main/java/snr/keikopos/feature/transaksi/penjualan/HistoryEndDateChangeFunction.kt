package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class HistoryEndDateChangeFunction(private val receiver: Any) : Function1<String, Unit> {
  /**
   * Passes the end-date String through untouched; it is not compared with the start date here.
   */
  override fun invoke(p1: String) = (receiver as PenjualanViewModel).onHistoryEndDateChange(p1)
}
