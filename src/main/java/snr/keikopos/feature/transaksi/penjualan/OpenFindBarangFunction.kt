package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") internal class OpenFindBarangFunction(private val receiver: Any) : Function0<Unit> {
  /**
   * Any receiver is accepted at construction; the type is checked when invoked.
   */
  override fun invoke() = (receiver as PenjualanViewModel).openFindBarang()
}
