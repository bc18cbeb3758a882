package snr.keikopos.feature.tools

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.ServerManager

class SettingScreen : Screen {

    /**
     * Connection and sync section: operation mode selector, local server controls
     * (on platforms that support them) and the connection check / master sync buttons.
     */
    @Composable
    private fun koneksiSettings(
        operationMode: MutableState<String>,
        localServerIp: MutableState<String>,
        scope: kotlinx.coroutines.CoroutineScope,
        settingScreen: SettingScreen,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState
    ) {
        Text("Koneksi & Sinkronisasi", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)

        // Menu open state lives only in this composable, so the menu starts closed whenever this
        // section is first composed.
        var modeExpanded by remember { mutableStateOf(false) }
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.TopStart) {
            CommonCompactOutlinedInput(value = operationMode.value, onValueChange = { operationMode.value = it }, placeholder = "Mode Operasional", modifier = Modifier.fillMaxWidth(), readOnly = true, trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) })
            // Transparent overlay so a tap anywhere on the read-only field opens the menu
            Box(modifier = Modifier.matchParentSize().clickable { modeExpanded = true })
            DropdownMenu(expanded = modeExpanded, onDismissRequest = { modeExpanded = false }) {
                // The stored values are the codes CLOUD_VPS, LOCAL_LAN and MANUAL, not the labels
                // shown. The visibility checks below compare against these exact strings, so a
                // renamed code must be changed in both places.
                DropdownMenuItem(text = { Text("Cloud Server (VPS)") }, onClick = { operationMode.value = "CLOUD_VPS"; modeExpanded = false })
                DropdownMenuItem(text = { Text("Local LAN Server (Offline)") }, onClick = { operationMode.value = "LOCAL_LAN"; modeExpanded = false })
                DropdownMenuItem(text = { Text("Manual / Hybrid") }, onClick = { operationMode.value = "MANUAL"; modeExpanded = false })
            }
        }

        // Hiding the field does not clear localServerIp, so a typed IP survives switching modes
        // and back.
        AnimatedVisibility(visible = operationMode.value == "LOCAL_LAN") {
            CommonCompactOutlinedInput(value = localServerIp.value, onValueChange = { localServerIp.value = it }, placeholder = "IP Server Lokal (contoh: http://192.168.1.10:8080)", modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp))
        }

        AnimatedVisibility(visible = operationMode.value == "CLOUD_VPS") {
            Column {
                Spacer(Modifier.height(8.dp))
                CommonCompactOutlinedButton(
                    text = "Ganti VPS & Logout",
                    leadingIcon = Icons.Default.Cloud,
                    errorColor = MaterialTheme.colorScheme.error,
                    onClick = {
                        scope.launch {
                            // Tenant is cleared before auth, and the toast is only shown after
                            // both calls return inside the launched coroutine.
                            settingScreen.clearTenant()
                            settingScreen.clearAuth()
                            showToast(scope, toastLevel, snackbarHostState, "VPS telah dihapus. Harap mendaftar ulang.", ToastLevel.Info)
                        }
                    }
                )
                Spacer(Modifier.height(4.dp))
            }
        }

        // The whole local server block, including its divider, is composed only where
        // ServerManager reports support.
        if (ServerManager.isSupported()) {
            Spacer(Modifier.height(16.dp))
            Text("Local Server (Desktop Only)", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Bold)
            // Seeded from ServerManager.isRunning() only on first composition. After that, the
            // click handler flips it right after each start or stop call without reading
            // ServerManager again, so changes made elsewhere are not reflected.
            var isServerRunning by remember { mutableStateOf(ServerManager.isRunning()) }
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                StatusIndicator(isServerRunning)
                CommonCompactButton(
                    text = if (isServerRunning) "Stop Local Server" else "Jalankan Local Server",
                    onClick = {
                        if (isServerRunning) { ServerManager.stopServer(); isServerRunning = false; showToast(scope, toastLevel, snackbarHostState, "Server dimatikan", ToastLevel.Info) }
                        else { ServerManager.startServer(); isServerRunning = true; showToast(scope, toastLevel, snackbarHostState, "Server dijalankan di port 8080", ToastLevel.Success) }
                    },
                    modifier = Modifier.weight(1f),
                    leadingIcon = if (isServerRunning) Icons.Default.Stop else Icons.Default.PlayArrow,
                    color = if (isServerRunning) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
                )
            }
            if (isServerRunning) Text("Server aktif di http://localhost:8080", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(8.dp))
            HorizontalDivider()
        }

        Row(modifier = Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The check gets the live mode and IP state holders, so it sees the values current
            // when it runs, not when the button was drawn.
            CommonCompactButton(text = "Cek Koneksi", onClick = { scope.launch { koneksiSettingsSyncCheck(operationMode, localServerIp, scope, toastLevel, snackbarHostState) } })
            // triggerMasterSync is called directly on the click, and the toast only reports that
            // sync was triggered, not that it finished.
            CommonCompactOutlinedButton(text = "Sync Master Sekarang", onClick = { BackgroundSyncManager.triggerMasterSync(); showToast(scope, toastLevel, snackbarHostState, "Sinkronisasi Master Data dipicu...", ToastLevel.Info) })
        }
        Spacer(Modifier.height(16.dp))
    }
}
