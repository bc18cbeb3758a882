package snr.keikopos.feature.tools

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.hardware.PrinterManager

/**
 * Helpers here keep no state of their own; each reads or writes the state object passed in, so the
 * caller owns and remembers it.
 */
class SettingScreen : Screen {

    // ============================================================
    // State helpers
    // ============================================================

    // State untuk Koneksi
    private fun isModeExpanded(modeExpanded: MutableState<Boolean>): Boolean = modeExpanded.value

    private fun setModeExpanded(modeExpanded: MutableState<Boolean>, value: Boolean) {
        modeExpanded.value = value
    }

    @Composable
    private fun AnimatedVisibilityScope.koneksiIpInput(localServerIp: MutableState<String>) {
        // Text is stored exactly as typed, with no address format check here.
        CommonCompactOutlinedInput(
            localServerIp.value,
            { localServerIp.value = it },
            "IP Server Lokal",
            Modifier.fillMaxWidth().padding(vertical = 4.dp),
            placeholder = "Contoh: 192.168.1.10"
        )
    }

    @Composable private fun AnimatedVisibilityScope.koneksiCloudMigration(scope: CoroutineScope, screen: SettingScreen, toastLevel: MutableState<ToastLevel?>, snackbarHostState: SnackbarHostState) = contentWithBackCloudMigrationSettings(scope, screen, toastLevel, snackbarHostState)

    private fun isServerRunning(isServerRunning: MutableState<Boolean>): Boolean = isServerRunning.value

    private fun setServerRunning(isServerRunning: MutableState<Boolean>, value: Boolean) {
        isServerRunning.value = value
    }

    private fun printerNameInputChange(printerName: MutableState<String>): (String) -> Unit = { printerName.value = it }

    @Composable
    private fun ColumnScope.alatPrinterMenu(printerManager: PrinterManager, scope: CoroutineScope, bluetoothGranted: State<Boolean>, printerExpandedLocal: MutableState<Boolean>, availablePrinters: MutableState<List<String>>, printerName: MutableState<String>) {
        // Without Bluetooth permission no printer list is shown; tapping asks for permission and
        // closes the menu, so the list only appears when the menu is reopened.
        if (!bluetoothGranted.value) {
            DropdownMenuItem(
                text = { Text("⚠️ Akses Bluetooth Diblokir") },
                onClick = {
                    printerManager.requestPermissions()
                    printerExpandedLocal.value = false
                }
            )
        } else if (availablePrinters.value.isEmpty()) {
            // On an empty list, tapping reloads printers in the background and closes the menu at
            // once, so the new list shows on the next open.
            DropdownMenuItem(
                text = { Text("⚠️ Tidak ada printer ditemukan") },
                onClick = {
                    // Muat ulang daftar printer di background
                    scope.launch { availablePrinters.value = printerManager.getAvailablePrinters() }
                    printerExpandedLocal.value = false
                }
            )
        } else {
            // Picking a name sets it as the printer and closes the menu.
            availablePrinters.value.forEach { name ->
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = {
                        printerName.value = name
                        printerExpandedLocal.value = false
                    }
                )
            }
        }
    }

    // Lebar printer hanya dipilih dari menu, input teksnya read-only
    private fun printerWidthInputChange(): (String) -> Unit = {}

    @Composable
    private fun ColumnScope.printerWidthMenu(printerWidth: MutableState<String>, widthExpandedLocal: MutableState<Boolean>) {
        // Widths are stored as bare strings ("58" or "80"); " mm" is only added to the label.
        listOf("58", "80").forEach {
            DropdownMenuItem(
                text = { Text("$it mm") },
                onClick = {
                    printerWidth.value = it
                    widthExpandedLocal.value = false
                }
            )
        }
    }

    private fun printerAutocutChange(printerAutocut: MutableState<Boolean>): (Boolean) -> Unit = { printerAutocut.value = it }

    private fun barcodePrinterNameInputChange(barcodePrinterName: MutableState<String>): (String) -> Unit = { barcodePrinterName.value = it }

    /**
     * Closes the menu after choosing, like the receipt printer menu.
     */
    private fun selectBarcodePrinter(name: String, barcodePrinterName: MutableState<String>, barcodePrinterExpandedLocal: MutableState<Boolean>) {
        barcodePrinterName.value = name
        barcodePrinterExpandedLocal.value = false
    }

    @Composable
    private fun barcodePrinterItemText(name: String) {
        Text(name)
    }
}
