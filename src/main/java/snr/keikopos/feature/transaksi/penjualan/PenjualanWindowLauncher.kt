/*
 * Offers callers a support check that always returns true, plus one call that opens the window.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.desktop.PenjualanWindowManager

/**
 * Delegates to [PenjualanWindowManager].
 */
object PenjualanWindowLauncher {
  fun isSupported(): Boolean = true
  fun openWindow() {
    PenjualanWindowManager.openWindow()
  }
}
