/*
 * Holds ready-made icon content as composable lambdas that the return-sale screen can pass into
 * slot parameters, such as a navigation icon or a button's content. Each lambda draws one Material
 * icon and takes no input. The wide and narrow pairs render identical icons, so a change to one of
 * a pair should usually be mirrored in the other. Icons with a null content description are
 * skipped by accessibility services. The colored icons read their tint from MaterialTheme when
 * composed, so they follow whichever theme wraps the call site.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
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
 * Keeping the lambdas in an object means each one is created once on first access, and the same
 * instance is handed to every caller on every recomposition.
 */
internal object ComposableSingletonsReturJualScreenKt {
    // Back icon
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBackIos,
            contentDescription = "Kembali",
        )
    }

    // QR code icon
    val qrCodeIconWide: @Composable () -> Unit = {
        Icon(Icons.Filled.QrCode, null)
    }

    // Search icon
    val searchIconWide: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, null)
    }

    // QR code icon
    val qrCodeIconNarrow: @Composable () -> Unit = {
        Icon(Icons.Filled.QrCode, null)
    }

    // Search icon
    val searchIconNarrow: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, null)
    }

    // Delete item icon
    val deleteItemIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = "Hapus item",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }

    // Search icon
    val historySearchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, null)
    }

    // Search icon
    val historySearchButtonIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, null)
    }

    // Restore icon
    val restoreIconWide: @Composable () -> Unit = {
        Icon(Icons.Filled.Restore, "Pulihkan", Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary)
    }

    // Delete icon
    val deleteIconWide: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, "Hapus", Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error)
    }

    // Restore icon
    val restoreIconNarrow: @Composable () -> Unit = {
        Icon(Icons.Filled.Restore, "Pulihkan", Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary)
    }

    // Delete icon
    val deleteIconNarrow: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, "Hapus", Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error)
    }
}
