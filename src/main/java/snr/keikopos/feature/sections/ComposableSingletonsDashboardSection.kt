package snr.keikopos.feature.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
private fun DashboardCloseIcon() {
    // A null description marks the icon decorative; accessibility services skip it.
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
}

@Composable
internal fun DashboardCloseIconLabelled() {
    // Unlike the one above, this one is announced by screen readers with the given text.
    Icon(imageVector = Icons.Default.Close, contentDescription = "Tutup")
}
