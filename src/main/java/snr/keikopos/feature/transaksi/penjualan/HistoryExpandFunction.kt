package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
internal class HistoryExpandFunction(private val receiver: PenjualanViewModel) : Function1<String, Unit> {
  override fun invoke(noTrx: String) = receiver.onHistoryExpand(noTrx)
}
