package snr.keikopos.global

import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import snr.keikopos.getPlatform

/**
 * App-wide UI dimension tokens.
 * Use these instead of hardcoded dp values in common Compose UI code.
 */
internal object CommonUiDimens {
    /** True when the app is currently rendered in wide-screen mode. */
    val isWideScreen: Boolean get() = wideScreenState.value

    /** Read by isWideScreen, so the fractions below follow the current wide-screen state. */
    private val wideScreenState: State<Boolean> = AppState.isWideScreenState

    /** Used for major content areas like tab content tiles. */
    val screenContentWidthFraction: Float get() = if (isWideScreen) 0.5f else 1.0f

    /** Used for small dialogs. */
    val smallDialogFraction: Float get() = if (isWideScreen) 0.4f else 1.0f

    val isAndroid = getPlatform().name.lowercase().contains("android")

    // Spacing scale
    val spacingXXs = if (isAndroid) 3.dp else 4.dp
    /**
     * Android values are always 1dp smaller, e.g. spacingMd is 15dp instead of 16dp.
     */
    val spacingXs = if (isAndroid) 7.dp else 8.dp
    val spacingSm = if (isAndroid) 11.dp else 12.dp
    val spacingMd = if (isAndroid) 15.dp else 16.dp
    val spacingLg = if (isAndroid) 23.dp else 24.dp

    // Corner radius tokens for shared surfaces/cards/buttons/dialogs
    val cornerSm = 12.dp
    val cornerMd = 16.dp
    val cornerLg = 24.dp
}
