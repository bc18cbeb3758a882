package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
internal class OpenFindBarangButtonFunction(private val receiver: PenjualanViewModel) : Function0<Unit> {
  /**
   * This calls the same openFindBarang member as OpenFindBarangFunction, so both adapters behave
   * identically.
   */
  override fun invoke() = receiver.openFindBarang()
}
