/*
 * Key handler that moves focus to the Harga target through the view model when Enter or numpad
 * Enter goes down.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ReturJualInputEnterHarga(private val viewModel: ReturJualViewModel) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Filtering on KeyDown keeps the paired KeyUp from setting focus a second time; true marks
        // the event handled, false passes it on.
        return if(event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)){
            viewModel.updateFocusTarget(ReturJualState.FocusTarget.Harga)
            true
        } else {
            false
        }
    }
}
