package snr.keikopos.global

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Data class representing a tab item in a modern tabbed content screen.
 *
 * @param key Unique identifier for the tab.
 * @param label Display label for the tab, shown in the UI.
 * @param icon Optional icon to display alongside the label.
 */
data class ModernTabItem(
    val key: String,
    val label: String,
    val icon: ImageVector? = null
)
