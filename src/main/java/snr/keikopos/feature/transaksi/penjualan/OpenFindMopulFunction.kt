package snr.keikopos.feature.transaksi.penjualan

// Adapter: forwards calls to the matching PenjualanViewModel member function.
@Suppress("UNCHECKED_CAST") private class OpenFindMopulFunction(private val receiver: Any) : Function0<Unit> {
  /**
   * Casts on each call; only invoking this adapter reveals a wrong receiver.
   */
  override fun invoke() = (receiver as PenjualanViewModel).openFindMopul()
}
