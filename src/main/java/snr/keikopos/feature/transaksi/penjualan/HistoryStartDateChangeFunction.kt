package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
internal class HistoryStartDateChangeFunction(private val receiver: PenjualanViewModel) : Function1<String, Unit> {
  /**
   * Passes the start-date String through untouched; any parsing happens in the view model.
   */
  override fun invoke(date: String) = receiver.onHistoryStartDateChange(date)
}
