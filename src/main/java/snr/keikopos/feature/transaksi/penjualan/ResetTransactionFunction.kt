package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class ResetTransactionFunction(private val receiver: Any) : Function0<Unit> {
  /**
   * Takes no argument; the cast is repeated on every invocation.
   */
  override fun invoke() = (receiver as PenjualanViewModel).resetTransaction()
}
