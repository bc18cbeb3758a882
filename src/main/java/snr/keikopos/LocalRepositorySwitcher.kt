package snr.keikopos

import androidx.compose.runtime.staticCompositionLocalOf
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * This throws unless provided, and App always provides it.
 */
val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> { error("No RepositorySwitcher provided") }
