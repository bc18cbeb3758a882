package snr.keikopos.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object KeikoTheme {
    /**
     * Outside SolleRoTheme this returns the LocalAdditionalColors default values.
     */
    val extraColors: snr.keikopos.theme.AdditionalColors
        @Composable
        @ReadOnlyComposable
        get() = LocalAdditionalColors.current
}
