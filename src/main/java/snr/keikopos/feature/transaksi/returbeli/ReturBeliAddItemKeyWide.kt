/*
 * Returns a key handler that calls addItem on key-down of either Enter key, consuming only that
 * event.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

@Composable
fun ReturBeliAddItemKeyWide(viewModel: ReturBeliViewModel): (KeyEvent) -> Boolean
{

    // Only KeyDown counts, so one press adds once and not again on release.
    return { event ->
        if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            viewModel.addItem()
            true
        } else false
    }
}
