package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class OpenCariOnF5Alt(
    private val showCariDialog: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // The release is ignored, and held-key repeats only set the flag to true again. Other keys
        // return false.
        return if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
            showCariDialog.value = true
            true
        } else {
            false
        }
    }
}
