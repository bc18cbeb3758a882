package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
private class OpenFindMopulFunction(private val receiver: PenjualanViewModel) : Function0<Unit> {
  override fun invoke() = receiver.openFindMopul()
}
