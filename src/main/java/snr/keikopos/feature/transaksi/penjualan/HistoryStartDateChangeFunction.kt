package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class HistoryStartDateChangeFunction(private val receiver: Any) : Function1<String, Unit> {
  /**
   * Passes the start-date String through untouched; any parsing happens in the view model.
   */
  override fun invoke(p1: String) = (receiver as PenjualanViewModel).onHistoryStartDateChange(p1)
}
