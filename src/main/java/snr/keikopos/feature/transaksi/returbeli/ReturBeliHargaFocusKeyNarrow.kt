/*
 * Returns a key handler that moves focus to the Harga field when either Enter key goes down, by
 * setting the view model's focus target.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

@Composable
fun ReturBeliHargaFocusKeyNarrow(viewModel: ReturBeliViewModel): (KeyEvent) -> Boolean
{

    return { event ->
        if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            viewModel.updateFocusTarget(ReturBeliState.FocusTarget.Harga)
            // The Enter is consumed here, so it does not also act on the current field.
            true
        } else false
    }
}
