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
private fun DashboardCloseIconAlt() {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
}

@Composable
private fun DashboardCloseIconSecond() {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
}

@Composable
private fun DashboardCloseIconThird() {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
}

@Composable
private fun DashboardCloseIconFourth() {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
}

@Composable
internal fun DashboardCloseIconLabelled() {
    // Unlike the variants above, this one is announced by screen readers with the given text.
    Icon(imageVector = Icons.Default.Close, contentDescription = "Tutup")
}
