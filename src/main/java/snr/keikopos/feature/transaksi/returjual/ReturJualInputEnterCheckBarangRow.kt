/*
 * Row key handler that runs checkBarang on the view model when Enter or numpad Enter is pressed
 * down.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ReturJualInputEnterCheckBarangRow(private val viewModel: ReturJualViewModel) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only the KeyDown triggers the check, so one press runs it once; non-Enter keys return
        // false and go on to other handlers.
        return if(event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)){
            viewModel.checkBarang()
            true
        } else {
            false
        }
    }
}
