/*
 * Holds icon slots for the stock opname screen as top-level composable lambdas, so they can be
 * passed straight into parameters typed @Composable () -> Unit; each draws one filled Material
 * icon, and those with a null contentDescription are skipped by accessibility services.
 */
package snr.keikopos.feature.transaksi.stock_opname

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
 * Centralized icons for StockOpnameScreen
 */
val qrCodeIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.QrCode, contentDescription = null)
}

val searchIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
}

val cancelIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Cancel, contentDescription = null)
}

/**
 * Same Search glyph as searchIcon, fixed at 18.dp for compact rows.
 */
val searchIconSmall: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp))
}

/**
 * Draws the same Search vector at the same size as searchIcon, so the two look identical.
 */
val checkBarangIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
}

/**
 * Tint is read from MaterialTheme each time it is composed, so it follows the active color scheme.
 */
val restoreIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Restore,
        contentDescription = "Undelete",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * The error color sets deletion apart from the primary-tinted restore icon beside it.
 */
val deleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Hapus",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.error
    )
}
