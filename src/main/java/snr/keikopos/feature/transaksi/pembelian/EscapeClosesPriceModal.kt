/*
 * Handles key events by closing the price update modal on Escape and then setting the shared
 * initialized flag to false.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class EscapeClosesPriceModal(
    private val viewModel: PembelianViewModel,
    private val initialized: MutableState<Boolean>
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown matches, so the following KeyUp is not handled here.
        if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
            viewModel.closePriceUpdateModal()
            initialized.value = false
            // Returns true to mark the event consumed and false to leave it for other handlers.
            return true
        }
        return false
    }
}
