/*
 * Top-level composable lambdas that each draw one Material icon, ready to pass into icon slots.
 * The search and cancel icons have a null content description, so accessibility services skip
 * them. The restore and delete icons are fixed at 18.dp with a description and a theme-based tint.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

val searchIcon = @Composable { Icon(Icons.Default.Search, contentDescription = null) }
val cancelIcon = @Composable { Icon(Icons.Default.Cancel, contentDescription = null) }
/**
 * Same search icon as searchIcon but fixed at 18.dp, matching the restore and delete icons.
 */
val sizedSearchIcon = @Composable { Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp)) }
/**
 * Draws exactly what searchIcon draws.
 */
val fakturSearchIcon = @Composable { Icon(Icons.Default.Search, contentDescription = null) }
/**
 * Tint is read from MaterialTheme when the lambda is composed, so it follows whatever theme
 * surrounds the caller.
 */
val restoreIcon = @Composable { Icon(Icons.Default.Restore, contentDescription = "Undelete", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary) }
val deleteIcon = @Composable { Icon(Icons.Default.Delete, contentDescription = "Hapus", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error) }
