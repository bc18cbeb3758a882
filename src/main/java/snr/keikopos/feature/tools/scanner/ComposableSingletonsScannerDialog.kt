/*
 * Holds two composable lambdas as shared single instances for the scanner dialog: an empty slot
 * and a white close icon.
 */
package snr.keikopos.feature.tools.scanner

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsScannerDialog {
    val empty: @Composable () -> Unit = {}

    /**
     * Screen readers announce "Tutup" for this icon, and its white tint is fixed.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Tutup", tint = Color.White)
    }
}
