/*
 * Shows the single card of the Tools section, which opens the setting screen. The card also prints
 * the terminal id and the operation mode, read from the session on each composition.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens

/** The Tools section: its Setting card shows this terminal's id and mode and opens SettingScreen. */
@Composable
fun ToolsSection(sessionManager: SessionManager) {
    // currentOrThrow throws when no Voyager Navigator encloses this section.
    val navigator = LocalNavigator.currentOrThrow
    // Width is capped at 320 dp so the lone card does not stretch across the section. Each click
    // pushes a new SettingScreen onto the Voyager navigator.
    CommonSurfaceCard(modifier = Modifier.widthIn(max = 320.dp).clickable { navigator.push(SettingScreen()) }) {
        Column(
            modifier = Modifier.padding(CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
        ) {
            Icon(Icons.Default.Settings, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(32.dp))
            Text("Setting", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text("Terminal, koneksi, alat kasir, penjualan, dan IAK.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Both values pass through string templates, so they show as their toString text,
            // joined by a middle dot.
            Text("TID ${sessionManager.terminalId} · ${sessionManager.operationMode}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
        }
    }
}
