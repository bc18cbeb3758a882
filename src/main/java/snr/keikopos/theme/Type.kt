package snr.keikopos.theme

import androidx.compose.material3.Typography

/**
 * Material 3 default type scale, used by SolleRoTheme.
 */
val Typography = Typography()
