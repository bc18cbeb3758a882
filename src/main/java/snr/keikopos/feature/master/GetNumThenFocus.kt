/*
 * Awaits getNum, then requests focus on focusNama only if a hardware keyboard is available, so
 * other devices keep their current focus.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.AppState

class GetNumThenFocus(
    private val getNum: suspend () -> Unit,
    private val focusNama: FocusRequester
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        getNum()
        if (AppState.isHardwareKeyboardAvailable) {
            focusNama.requestFocus()
        }
    }
}
