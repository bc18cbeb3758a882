package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
internal class HistoryDateFilterChangeFunction(private val receiver: PenjualanViewModel) : Function1<String, Unit> {
  /**
   * The String is forwarded unchanged, with no check for empty or format.
   */
  override fun invoke(filter: String) = receiver.onHistoryDateFilterChange(filter)
}
