package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shared icon content lambdas used by the sales transaction components. */
internal object ComposableSingletonsComponents {
    /**
     * A null contentDescription makes accessibility services skip this icon, so whatever hosts it
     * must supply its own label.
     */
    @JvmField
    val lambda1212799569: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null
            )
        }

    /**
     * Same icon as lambda1212799569 with no label; editing one leaves the other unchanged.
     */
    @JvmField
    val lambda1648733725: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(imageVector = Icons.Default.Search, contentDescription = null)
        }

    /**
     * Tint is read from MaterialTheme each time the icon composes, not when this object is
     * created, so the icon follows theme changes. This 20.dp group (Print, Edit, Undelete, Hapus)
     * matches the 18.dp group starting at lambda232882570 in icon, label and color; keep the two
     * in step.
     */
    @JvmField
    val lambda1799894006: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Print,
                contentDescription = "Print",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.secondary
            )
        }

    @JvmField
    val lambda979720996: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Edit",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.tertiary
            )
        }

    @JvmField
    val lambda1276246245: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Restore,
                contentDescription = "Undelete",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }

    /**
     * The error color sets delete apart as destructive; lambda1630824494 and lambda177289525 use
     * it the same way.
     */
    @JvmField
    val lambda401952082: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Hapus",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.error
            )
        }

    /**
     * 18.dp counterpart of lambda1799894006 with the same label and color.
     */
    @JvmField
    val lambda232882570: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Print,
                contentDescription = "Print",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.secondary
            )
        }

    @JvmField
    val lambda1053055580: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Edit",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.tertiary
            )
        }

    @JvmField
    val lambda985944475: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Restore,
                contentDescription = "Undelete",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }

    @JvmField
    val lambda1630824494: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Hapus",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.error
            )
        }

    /**
     * This is the only icon here with no tint, so it takes the content color of its container
     * instead of a scheme color.
     */
    @JvmField
    val lambda2039925918: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Edit item",
                modifier = Modifier.size(18.dp)
            )
        }

    @JvmField
    val lambda177289525: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Hapus item",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.error
            )
        }
}
