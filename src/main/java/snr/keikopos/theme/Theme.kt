/*
 * Builds the app's Compose theme by choosing a dark or light Material color scheme from a flag and
 * supplying a fixed set of extra colors through a composition local. SolleRoTheme places the extra
 * colors around MaterialTheme, so content below reads standard colors from MaterialTheme and the
 * others through LocalAdditionalColors, which KeikoTheme.extraColors returns.
 */
package snr.keikopos.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Default used when no SolleRoTheme is above the caller; it holds the same values SolleRoTheme
 * provides. Being static, a changed value recomposes the whole subtree.
 */
val LocalAdditionalColors = staticCompositionLocalOf {
    AdditionalColors(
        success = SuccessSoft,
        errorSoft = ErrorSoft,
        orangeMaterial = OrangeMaterial,
        orangeSoft = OrangeSoft
    )
}

/**
 * primaryContainer is Primary at 70% alpha, so its on-screen shade depends on what is drawn
 * beneath it.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Primary,
    onPrimary = LightSurface,
    primaryContainer = Primary.copy(alpha = 0.7f),
    onPrimaryContainer = DarkBackground,
    secondary = Secondary,
    onSecondary = DarkBackground,
    tertiary = Violet,
    onTertiary = TextHighDark,
    background = DarkBackground,
    onBackground = TextHighDark,
    surface = SurfaceDark,
    onSurface = TextHighDark,
    surfaceVariant = SurfaceDarkLow,
    onSurfaceVariant = TextMediumDark,
    error = ErrorSoft,
    onError = DarkBackground,
    outline = TextMutedDark,
    outlineVariant = SurfaceDarkHigh,
)

/**
 * Shares Primary, Secondary, Violet and ErrorSoft with the dark scheme; outline is an inline value
 * not declared in Color.kt.
 */
private val LightColorScheme = lightColorScheme(
    primary = Primary,
    onPrimary = DarkBackground,
    primaryContainer = LightSurfaceAlt,
    onPrimaryContainer = LightOnSurface,
    secondary = Secondary,
    onSecondary = DarkBackground,
    tertiary = Violet,
    onTertiary = LightSurface,
    background = LightBackground,
    onBackground = LightOnSurface,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceAlt,
    onSurfaceVariant = LightOnSurfaceVariant,
    error = ErrorSoft,
    onError = LightSurface,
    outline = Color(0xFF7A879A),
    outlineVariant = LightSurfaceLow,
)

/**
 * isDarkTheme defaults to the system dark-mode setting; an explicit value overrides it.
 */
@Composable
fun SolleRoTheme(
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Both schemes are built once at file level, so switching modes only swaps which instance is
    // passed.
    val colorScheme = if (isDarkTheme) DarkColorScheme else LightColorScheme

    // Identical in dark and light themes; only the Material color scheme follows darkTheme.
    val extraColors = AdditionalColors(
        success = SuccessSoft,
        errorSoft = ErrorSoft,
        orangeMaterial = OrangeMaterial,
        orangeSoft = OrangeSoft
    )

    // The provider wraps MaterialTheme, so everything in content can read both the extra colors
    // and the Material scheme.
    CompositionLocalProvider(LocalAdditionalColors provides extraColors) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
