/*
 * Holds two composable icon slots for the purchase screen: a QR-code icon with a null description,
 * so accessibility services treat it as decorative, and a labelled add icon.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object PembelianPortraitIcons {
    internal val scanIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.QrCode,
            contentDescription = null
        )
    }

    /**
     * The tint reads MaterialTheme when the lambda runs, so it follows the theme around the call
     * site.
     */
    internal val addMasterIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Tambah Barang Master",
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
