/*
 * Handles a key event as a (KeyEvent) -> Boolean function: Enter or NumPadEnter on key-down runs
 * viewModel.checkBarang.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PembelianEnterCheckBarang(private val viewModel: PembelianViewModel) :
    (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            viewModel.checkBarang()
            true
        } else {
            // Key-up of Enter, and every other key, returns false, so the event is left unhandled
            // here.
            false
        }
}
