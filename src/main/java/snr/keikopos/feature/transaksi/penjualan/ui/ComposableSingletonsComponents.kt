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
    val searchIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null
            )
        }

    /**
     * Same icon as searchIcon with no label; editing one leaves the other unchanged.
     */
    @JvmField
    val compactSearchIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(imageVector = Icons.Default.Search, contentDescription = null)
        }

    /**
     * Tint is read from MaterialTheme each time the icon composes, not when this object is
     * created, so the icon follows theme changes. This 20.dp group (Print, Edit, Undelete, Hapus)
     * matches the 18.dp group starting at compactPrintIcon in icon, label and color; keep the two
     * in step.
     */
    @JvmField
    val printIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Print,
                contentDescription = "Print",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.secondary
            )
        }

    @JvmField
    val editIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Edit",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.tertiary
            )
        }

    @JvmField
    val undeleteIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Restore,
                contentDescription = "Undelete",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }

    /**
     * The error color sets delete apart as destructive; compactDeleteIcon and deleteItemIcon use
     * it the same way.
     */
    @JvmField
    val deleteIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Hapus",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.error
            )
        }

    /**
     * 18.dp counterpart of printIcon with the same label and color.
     */
    @JvmField
    val compactPrintIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Print,
                contentDescription = "Print",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.secondary
            )
        }

    @JvmField
    val compactEditIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Edit",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.tertiary
            )
        }

    @JvmField
    val compactUndeleteIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Restore,
                contentDescription = "Undelete",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }

    @JvmField
    val compactDeleteIcon: @Composable (() -> Unit) =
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
    val editItemIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Edit item",
                modifier = Modifier.size(18.dp)
            )
        }

    @JvmField
    val deleteItemIcon: @Composable (() -> Unit) =
        {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Hapus item",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.error
            )
        }
}
