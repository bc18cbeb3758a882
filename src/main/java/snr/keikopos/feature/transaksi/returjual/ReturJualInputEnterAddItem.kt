/*
 * Key handler that calls addItem on the view model when Enter or numpad Enter goes down.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ReturJualInputEnterAddItem(private val viewModel: ReturJualViewModel) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so the matching KeyUp does not add a second item; true marks the
        // event handled, false passes it on.
        return if(event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)){
            viewModel.addItem()
            true
        } else {
            false
        }
    }
}
