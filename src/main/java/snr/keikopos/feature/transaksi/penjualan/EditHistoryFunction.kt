package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
internal class EditHistoryFunction(private val receiver: PenjualanViewModel) : Function1<Int, Unit> {
  /**
   * The Int passes through unchanged.
   */
  override fun invoke(index: Int) = receiver.editHistory(index)
}
