/*
 * Draws an 18 dp eye icon in the theme's primary color that reflects the expanded state.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * isExpanded is fixed at construction, so a change of state needs a new instance.
 */
internal class VisibilityIconNarrow(private val isExpanded: Boolean) {
    @Composable
    operator fun invoke() {
        // Expanded shows VisibilityOff and collapsed shows Visibility, with the same content
        // description for both.
        Icon(
            imageVector = if (isExpanded) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = "Lihat",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
