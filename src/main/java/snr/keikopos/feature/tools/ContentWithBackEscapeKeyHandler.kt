/*
 * Maps a released Escape key to the supplied back action, serving as a KeyEvent-to-Boolean
 * callback.
 */
package snr.keikopos.feature.tools

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ContentWithBackEscapeKeyHandler(
    private val handleBack: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyUp counts, so one press fires back once; true marks the event consumed, false
        // leaves it to others.
        return if (event.key == Key.Escape && event.type == KeyEventType.KeyUp) {
            handleBack()
            true
        } else {
            false
        }
    }
}
