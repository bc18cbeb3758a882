package snr.keikopos.feature.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Draws an outlined back-arrow icon tinted with the theme's primary colour and labelled for screen
 * readers.
 */
@Composable
private fun TransaksiBackIcon() {
    // The AutoMirrored icon flips the arrow in right-to-left layouts, so it still points backward
    // there.
    Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBackIos, contentDescription = "Kembali", tint = MaterialTheme.colorScheme.primary)
}
