/*
 * Keeps the sales screen's shared composable pieces: plain icons for back, QR code and search, a
 * tinted payments icon, and the inner content of copy and reset buttons. The two button-content
 * lambdas have a RowScope receiver, so they can only be invoked inside a Row-based slot such as a
 * button's content.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsPenjualanScreen {
  /**
   * The auto-mirrored arrow flips horizontally in right-to-left layouts, and with no tint set it
   * follows the surrounding content color.
   */
  internal var backIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Outlined.ArrowBackIos,
          contentDescription = null
      )
  }

  internal var qrCodeIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Filled.QrCode, contentDescription = null)
  }

  internal var searchIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Filled.Search, contentDescription = null)
  }

  /**
   * Places a 16dp icon, a 6dp gap, then the small Copy label side by side in reading order.
   */
  internal var copyButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
          imageVector = Icons.Filled.ContentCopy,
          contentDescription = null,
          modifier = Modifier.size(16.dp)
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(text = "Copy", style = MaterialTheme.typography.labelSmall)
  }

  /**
   * Padding is applied before size, so the 8dp start inset sits outside the 20dp icon and the
   * whole element takes 28dp horizontally.
   */
  internal var paymentsIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Payments,
          contentDescription = null,
          modifier = Modifier
              .padding(start = 8.dp)
              .size(20.dp),
          tint = MaterialTheme.colorScheme.primary
      )
  }

  /**
   * This is text only, drawn in the theme's error color.
   */
  internal var resetButtonContent: @Composable RowScope.() -> Unit = {
      Text(
          text = "Reset",
          color = MaterialTheme.colorScheme.error,
          style = MaterialTheme.typography.labelSmall
      )
  }
}
