package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
internal class OpenFindBarangFunction(private val receiver: PenjualanViewModel) : Function0<Unit> {
  override fun invoke() = receiver.openFindBarang()
}
