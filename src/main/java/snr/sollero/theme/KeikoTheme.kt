package snr.sollero.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object KeikoTheme {
    /**
     * Outside SolleRoTheme this returns the LocalAdditionalColors default values.
     */
    val extraColors: snr.sollero.theme.AdditionalColors
        @Composable
        @ReadOnlyComposable
        get() = LocalAdditionalColors.current
}
