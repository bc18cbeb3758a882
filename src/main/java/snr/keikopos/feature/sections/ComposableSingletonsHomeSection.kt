/*
 * Draws a small delete icon at a fixed 16dp size, tinted with the ErrorSoft colour and announced
 * to screen readers by its label.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.theme.ErrorSoft

@Composable
private fun HomeDeleteIcon() {
    // Being private, this icon can only be used from within this file.
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Delete",
        modifier = Modifier.size(16.dp),
        tint = ErrorSoft
    )
}
