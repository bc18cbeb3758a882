package snr.keikopos

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * ✅ CompositionLocal untuk akses SessionManager dari composable mana saja.
 */
val LocalSessionManager = staticCompositionLocalOf<SessionManager> {
    // Without a provider, this falls back to the same singleton that App provides.
    SessionManager.getInstance()
}
/**
 * This throws unless provided, and App always provides it.
 */
val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> { error("No RepositorySwitcher provided") }

/**
 * CompositionLocal buat akses theme state (true = dark) dari child composable.
 */
val LocalThemeState = compositionLocalOf { false }

/**
 * CompositionLocal untuk toggle theme (bool = isDark).
 */
val LocalThemeUpdater = compositionLocalOf<(Boolean) -> Unit> {
    // Reading this without a provider throws instead of silently ignoring theme changes.
    error("No theme updater provided")
}
