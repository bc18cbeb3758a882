/*
 * Holds composable lambdas that each draw one Material icon, kept as vals so they can be passed
 * wherever a slot takes a @Composable () -> Unit. Icons with a null contentDescription are treated
 * as decorative by accessibility services, while restoreIcon and deleteIcon carry text labels.
 * Icons without a size modifier use Icon's default size, and the 18 dp ones draw smaller. The
 * tinted icons read MaterialTheme during composition, so their colors follow the enclosing theme.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Being a single object, each lambda is created once when the object is first used, not on every
 * recomposition, so callers always get the same instance and Compose sees an unchanged parameter
 * across recompositions.
 */
internal object ComposableSingletonsPenerimaanPiutangScreenKt {

    // QR code icon
    internal val qrCodeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.QrCode,
            contentDescription = null,
            modifier = Modifier
        )
    }

    // Search icon
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier
        )
    }

    // Cancel icon
    internal val cancelIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Cancel,
            contentDescription = null,
            modifier = Modifier
        )
    }

    // Search icon, 18 dp
    internal val smallSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    // Search icon
    internal val fakturSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier
        )
    }

    // Restore icon in the primary color, 18 dp
    internal val restoreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Restore,
            contentDescription = "Undelete",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    // Delete icon in the error color, 18 dp
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
}
