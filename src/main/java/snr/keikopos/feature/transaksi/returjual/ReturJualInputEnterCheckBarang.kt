/*
 * Key handler that asks the view model to checkBarang when Enter or numpad Enter is pressed down.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ReturJualInputEnterCheckBarang(private val viewModel: ReturJualViewModel) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Checking KeyDown alone stops the paired KeyUp from running checkBarang again; true
        // consumes the key, false lets it propagate.
        return if(event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)){
            viewModel.checkBarang()
            true
        } else {
            false
        }
    }
}
