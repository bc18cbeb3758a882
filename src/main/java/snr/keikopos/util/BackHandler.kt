package snr.keikopos.util

import androidx.compose.runtime.Composable

/**
 * Back-press hook. The desktop has no system back button, and the screens handle Esc in their own
 * key handlers (which often call the same action), so this does nothing; hooking Esc here as well
 * would run those actions twice.
 */
@Composable
@Suppress("UNUSED_PARAMETER")
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
}
