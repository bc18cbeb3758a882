/*
 * Draws an 18 dp icon in the theme's primary color, showing VisibilityOff when expanded and
 * Visibility otherwise.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PembelianDetailIcon(
    private val isExpanded: Boolean
)  : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // isExpanded is fixed when the instance is built, so a changed state needs a new instance;
        // "Detail" is the content description used by accessibility services.
        Icon(if (isExpanded) Icons.Default.VisibilityOff else Icons.Default.Visibility, "Detail", Modifier.size(18.dp), MaterialTheme.colorScheme.primary)
    }
}
