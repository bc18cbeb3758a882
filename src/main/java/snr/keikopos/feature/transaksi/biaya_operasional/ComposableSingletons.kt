/*
 * Holds icon content as composable lambdas in object-level vals, so each lambda is built once when
 * the object initializes and the same instance can be passed to callers as slot content. Tints are
 * read from MaterialTheme when the icon is drawn, so they follow whatever theme wraps the caller.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    /**
     * A null content description leaves this icon out of accessibility announcements, as
     * cancelIcon and smallSearchIcon also do.
     */
    internal val searchIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }

    internal val cancelIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Default.Cancel, contentDescription = null)
    }

    /**
     * Same glyph as searchIcon but fixed at 18 dp, the size also used by restoreIcon and
     * deleteIcon.
     */
    internal val smallSearchIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    internal val refreshIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh")
    }

    internal val restoreIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Restore,
            contentDescription = "Undelete",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * Tinted with the theme's error color, while restoreIcon uses primary, so the two actions look
     * different.
     */
    internal val deleteIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
}
