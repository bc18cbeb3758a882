/*
 * Returns a key handler that runs checkBarang on key-down of Enter or numpad Enter and consumes
 * it; other events return false.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

@Composable
fun ReturBeliKodeEnterKeyNarrow(viewModel: ReturBeliViewModel): (KeyEvent) -> Boolean
{

    return {
        // Either Enter key counts, including the one on the numeric keypad.
        if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) {
            viewModel.checkBarang()
            true
        } else false
    }
}
