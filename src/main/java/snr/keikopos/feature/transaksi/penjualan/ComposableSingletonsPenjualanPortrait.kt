/*
 * Supplies the portrait sales layout with five shared icon lambdas, each built once in this object
 * and reused. The tint is read from MaterialTheme when a lambda runs, so the icons follow whatever
 * theme surrounds the call site.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ElectricalServices
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsPenjualanPortrait {
  /**
   * The size is declared as 24dp explicitly, which matches the default icon size.
   */
  internal var electricalServicesIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ElectricalServices,
          contentDescription = null,
          modifier = Modifier.size(24.dp),
          tint = MaterialTheme.colorScheme.primary
      )
  }

  /**
   * Unlike searchIcon below, this icon gets no tint, so it takes the surrounding content color
   * instead of the primary color.
   */
  internal var plainSearchIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Filled.Search, contentDescription = null, modifier = Modifier.size(24.dp))
  }

  /**
   * This icon is labelled for accessibility and set to 18dp.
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
