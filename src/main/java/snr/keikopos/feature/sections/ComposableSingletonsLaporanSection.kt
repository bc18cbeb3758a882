/*
 * Declares three composables that each draw the default Search icon with no content description,
 * so screen readers skip them.
 */
package snr.keikopos.feature.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * All three output the same icon, so changing one does not change the others.
 */
@Composable
internal fun RekapKasirSearchIcon() {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
}

@Composable
internal fun HitungKasSearchIcon() {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
}

@Composable
internal fun DashboardSearchIcon() {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
}
