/*
 * Holds four ready-made icon lambdas for the landscape sales layout, each drawing one Material
 * filled icon tinted with the theme's primary color. Because they live in an object, each lambda
 * is created once and the same instance can be passed to every composition.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsPenjualanLandscape {
  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it.
   */
  internal var personIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Person,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.primary
      )
  }

  /**
   * This is the only icon here with a spoken label, and it is shrunk to 18dp from the default 24dp
   * icon size.
   */
  internal var personAddIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.PersonAdd,
          contentDescription = "Tambah Pelanggan",
          modifier = Modifier.size(18.dp),
          tint = MaterialTheme.colorScheme.primary
      )
  }

  internal var qrCodeIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.QrCode,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.primary
      )
  }

  internal var searchIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Search,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.primary
      )
  }
}
