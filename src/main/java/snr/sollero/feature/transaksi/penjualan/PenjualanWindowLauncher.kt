package snr.sollero.feature.transaksi.penjualan

import snr.sollero.desktop.PenjualanWindowManager

/**
 * Delegates to [PenjualanWindowManager].
 */
object PenjualanWindowLauncher {
  /**
   * Always returns true, so it never tells callers to skip openWindow.
   */
  fun isSupported(): Boolean = true
  fun openWindow() {
    PenjualanWindowManager.openWindow()
  }
}
