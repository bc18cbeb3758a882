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

/**
 * Nothing here captures state, so each lambda is built once with this object and reused on every
 * call.
 */
internal object PembelianScreenIcons {
    internal val `lambda$_1649085770`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBackIos,
            contentDescription = "Kembali"
        )
    }

    /**
     * The Box centres the spinner in whatever space the caller gives this slot.
     */
    internal val `lambda$156422280`: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }

    /**
     * Null description: screen readers skip this icon, so any label must come from the enclosing
     * control.
     */
    internal val `lambda$866879516`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * Same content as the search icon above but a separate instance; changing one leaves the other
     * as is.
     */
    internal val `lambda$_1140496137`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * Action icons at 20.dp. Edit uses the secondary tint, delete the error tint, restore the
     * primary tint.
     */
    internal val `lambda$_1895454512`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Edit",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.secondary,
        )
    }

    internal val `lambda$170273223`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }

    internal val `lambda$1299573657`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Restore,
            contentDescription = "Undelete",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * The same three actions at 18.dp. Sizes are set in each lambda, so both sets must be edited
     * to change them together.
     */
    internal val `lambda$_1786749360`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Edit",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.secondary,
        )
    }

    internal val `lambda$278978375`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }

    internal val `lambda$1408278809`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Restore,
            contentDescription = "Undelete",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * Item-level edit is tinted primary, unlike the secondary tint of the edits above.
     */
    internal val `lambda$1740914793`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Edit item",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    internal val `lambda$_42884768`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus item",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }
}
