/*
 * Holds Material icon lambdas, each typed @Composable () -> Unit, for passing into icon slots of
 * composables in this package. Because they live in an object, each lambda is built once and the
 * same instance is returned on every read instead of a new one per call. Each Wide entry has a
 * Narrow twin with identical content. Entries with a null contentDescription are decorative; the
 * rest carry their own spoken label, and most of those also set a tint and size.
 */
package snr.keikopos.feature.transaksi.returbeli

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

internal object ComposableSingletonsReturBeliScreen {
  /**
   * Carries its own label ("Kembali"), so screen readers announce it on its own.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon( imageVector = Icons.AutoMirrored.Outlined.ArrowBackIos, contentDescription = "Kembali" )
  }

  /**
   * Same icon as qrCodeIconNarrow, and searchIconWide matches searchIconNarrow, so an edit to one
   * of a pair should usually be copied to its twin.
   */
  internal val qrCodeIconWide: @Composable () -> Unit = {
    Icon( imageVector = Icons.Default.QrCode, contentDescription = null )
  }

  internal val searchIconWide: @Composable () -> Unit = {
    Icon( imageVector = Icons.Default.Search, contentDescription = null )
  }

  internal val qrCodeIconNarrow: @Composable () -> Unit = {
    Icon( imageVector = Icons.Default.QrCode, contentDescription = null )
  }

  internal val searchIconNarrow: @Composable () -> Unit = {
    Icon( imageVector = Icons.Default.Search, contentDescription = null )
  }

  /**
   * The 18.dp size is smaller than Icon's 24.dp default. The tint is read from MaterialTheme when
   * the lambda composes, so it follows the current color scheme.
   */
  internal val deleteItemIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Hapus item",
        modifier = Modifier.Companion.size( size = 18.dp ),
        tint = MaterialTheme.colorScheme.error
    )
  }

  /**
   * With a null contentDescription, a screen reader reads nothing for this icon, so any label has
   * to come from the element around it.
   */
  internal val historySearchIcon: @Composable () -> Unit = {
    Icon( imageVector = Icons.Default.Search, contentDescription = null )
  }

  internal val historySearchButtonIcon: @Composable () -> Unit = {
    Icon( imageVector = Icons.Default.Search, contentDescription = null )
  }

  /**
   * Primary tint marks restore as the ordinary action, while the delete icons use the error color.
   */
  internal val restoreIconWide: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Restore,
        contentDescription = "Pulihkan",
        modifier = Modifier.Companion.size( size = 18.dp ),
        tint = MaterialTheme.colorScheme.primary
    )
  }

  internal val deleteIconWide: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Hapus",
        modifier = Modifier.Companion.size( size = 18.dp ),
        tint = MaterialTheme.colorScheme.error
    )
  }

  internal val restoreIconNarrow: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Restore,
        contentDescription = "Pulihkan",
        modifier = Modifier.Companion.size( size = 18.dp ),
        tint = MaterialTheme.colorScheme.primary
    )
  }

  internal val deleteIconNarrow: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Hapus",
        modifier = Modifier.Companion.size( size = 18.dp ),
        tint = MaterialTheme.colorScheme.error
    )
  }
}
