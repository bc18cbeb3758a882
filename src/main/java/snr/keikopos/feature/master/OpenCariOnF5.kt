package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class OpenCariOnF5(
    private val showCariDialog: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down opens the dialog (held-key repeats only set the flag to true again), and
        // returning true consumes the event; any other key returns false.
        return if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
            showCariDialog.value = true
            true
        } else {
            false
        }
    }
}
