/*
 * Collects the purchase screen's small composable slots as lambda values: a back arrow, a centred
 * loading spinner, search icons, and edit, delete and restore icons for history rows and cart
 * lines. Wide history icons are 20 dp, while narrow history and cart icons are 18 dp. Colours come
 * from MaterialTheme wherever each lambda is invoked: secondary for history edit, error for every
 * delete, and primary for restore and cart edit.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object PembelianScreenIcons {
    /**
     * AutoMirrored, so the arrow flips in right-to-left layouts; the description gives screen
     * readers a label.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBackIos,
            contentDescription = "Kembali"
        )
    }

    /**
     * The Box centres the indicator within whatever size the caller gives it; with no size, it
     * just wraps the indicator.
     */
    internal val loadingSpinner: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }

    /**
     * A null description marks the icon as decorative, so accessibility services skip it.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * Identical to searchIcon but a separate value, so changing one leaves the other as it is.
     */
    internal val narrowHistorySearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * The secondary tint sets edit apart from the error-coloured delete beside it.
     */
    internal val wideHistoryEditIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Edit",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.secondary,
        )
    }

    /**
     * The error colour marks this as the destructive action in the row.
     */
    internal val wideHistoryDeleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }

    /**
     * Shares size and modifier with the other wide history icons, with a primary tint.
     */
    internal val wideHistoryRestoreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Restore,
            contentDescription = "Undelete",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * The narrow history set uses 18 dp, the same size as the cart icons.
     */
    internal val narrowHistoryEditIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Edit",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.secondary,
        )
    }

    internal val narrowHistoryDeleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }

    internal val narrowHistoryRestoreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Restore,
            contentDescription = "Undelete",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * Uses a primary tint, unlike the secondary history edit icons; its label names the item so
     * screen readers can tell it apart from row edits.
     */
    internal val cartEditIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Edit item",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * Same size and error tint as the narrow history delete, with its own item label.
     */
    internal val cartDeleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus item",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }
}
