/*
 * Wraps app content in the theme picked by the saved session option, shares the resolved dark flag
 * and a setter through composition locals, then applies SolleRoTheme and ResponsiveScaleBox around
 * the content.
 */
package snr.keikopos

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.theme.SolleRoTheme

/**
 * Application-level theme host.
 * Resolves the dark theme from the saved theme option, falling back to isDarkTheme
 * or the system setting, and provides it globally.
 */
@Composable
fun ProvideSolleRoTheme(
    isDarkTheme: Boolean? = null,
    content: @Composable () -> Unit
) {
    val sessionManager = SessionManager.getInstance()
    val themeOption = sessionManager.themeOption.lowercase()
    
    // Any option other than "dark" or "light" after lowercasing falls back to the caller's flag,
    // then the system setting; for example, "Dark" gives true whatever isDarkTheme is.
    val effectiveIsDarkTheme = when (themeOption) {
        "dark" -> true
        "light" -> false
        else -> isDarkTheme ?: isSystemInDarkTheme()
    }

    // Saves the choice as "dark" or "light", and is remembered per sessionManager so children get
    // a stable lambda.
    val onThemeChange = remember(sessionManager) {
        { nextValue: Boolean ->
            sessionManager.themeOption = if (nextValue) "dark" else "light"
        }
    }

    CompositionLocalProvider(
        LocalThemeState provides effectiveIsDarkTheme,
        LocalThemeUpdater provides onThemeChange
    ) {
        SolleRoTheme(isDarkTheme = effectiveIsDarkTheme) {
            ResponsiveScaleBox {
                content()
            }
        }
    }
}
