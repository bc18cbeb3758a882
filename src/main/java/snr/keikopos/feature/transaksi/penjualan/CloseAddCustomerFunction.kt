package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class CloseAddCustomerFunction(private val receiver: Any) : Function0<Unit> {
  /**
   * Function0 adapter; a receiver of the wrong type fails at call time.
   */
  override fun invoke() = (receiver as PenjualanViewModel).closeAddCustomer()
}
