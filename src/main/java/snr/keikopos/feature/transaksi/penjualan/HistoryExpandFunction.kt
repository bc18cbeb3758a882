package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class HistoryExpandFunction(private val receiver: Any) : Function1<String, Unit> {
  /**
   * The cast runs on every call, so a receiver that is not a PenjualanViewModel fails with
   * ClassCastException here, not at construction.
   */
  override fun invoke(p1: String) = (receiver as PenjualanViewModel).onHistoryExpand(p1)
}
