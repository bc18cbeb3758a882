/*
 * Moves focus to the requester only when a hardware keyboard is reported available.
 */
package snr.keikopos.feature.tools

import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.global.AppState

internal fun requestFocusIfKeyboardAvailable(
    focusRequester: FocusRequester
) {
    if (AppState.isHardwareKeyboardAvailable) {
        focusRequester.requestFocus()
    }
}
