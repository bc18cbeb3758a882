/*
 * Row key handler that sets the view model's focus target to Harga when Enter or numpad Enter goes
 * down.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ReturJualInputEnterHargaRow(private val viewModel: ReturJualViewModel) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so one press changes focus once; any other key or event type
        // returns false and goes on to other handlers.
        return if(event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)){
            viewModel.updateFocusTarget(ReturJualState.FocusTarget.Harga)
            true
        } else {
            false
        }
    }
}
