package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
internal class ResetTransactionFunction(private val receiver: PenjualanViewModel) : Function0<Unit> {
  /**
   * Takes no argument.
   */
  override fun invoke() = receiver.resetTransaction()
}
