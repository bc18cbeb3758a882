package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
internal class HistoryEndDateChangeFunction(private val receiver: PenjualanViewModel) : Function1<String, Unit> {
  /**
   * Passes the end-date String through untouched; it is not compared with the start date here.
   */
  override fun invoke(date: String) = receiver.onHistoryEndDateChange(date)
}
