package snr.keikopos.feature.tools

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.hardware.PrinterManager

class SettingScreen : Screen {
    // Cashier hardware section: receipt and barcode printers, paper widths, autocut, cash drawer and pole display.
    @Composable
    private fun AlatKasirSettings(
        supportCashDrawer: MutableState<Boolean>,
        supportPoleDisplay: MutableState<Boolean>,
        printerName: MutableState<String>,
        printerManager: PrinterManager,
        scope: CoroutineScope,
        bluetoothGranted: State<Boolean>,
        availablePrinters: MutableState<List<String>>,
        printerAutocut: MutableState<Boolean>,
        printerWidth: MutableState<String>,
        barcodePrinterName: MutableState<String>,
        barcodePrinterWidth: MutableState<String>,
        cashDrawerOpenWithoutPrint: MutableState<Boolean>,
        poleDisplayComPort: MutableState<String>,
    ) {
        Text("Alat Kasir", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

        // Printer Struk Dropdown
        var printerExpanded by remember { mutableStateOf(false) }
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.TopStart) {
            // Read-only, so the printer name only changes through the menu items below.
            CommonCompactOutlinedInput(
                value = printerName.value,
                onValueChange = { printerName.value = it },
                label = "Pilih Printer Struk",
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
            )
            // Drawn after the input so it sits on top of it and catches taps on the read-only
            // field, so a tap anywhere on the field opens the menu.
            Box(Modifier.matchParentSize().clickable { printerExpanded = true })
            DropdownMenu(expanded = printerExpanded, onDismissRequest = { printerExpanded = false }) {
                Text("Scan Printer Terpasang...", style = MaterialTheme.typography.bodySmall, modifier = Modifier.clickable {
                    scope.launch {
                        // Check Bluetooth permission before proceeding
                        if (!bluetoothGranted.value) {
                            // Without Bluetooth permission the scan ends silently: the list is
                            // left as it was and nothing tells the user why.
                            return@launch
                        }
                        
                        // Search for ESC/POS printers only
                        val devices = printerManager.searchEscPosPrinters()
                        // An empty scan result keeps the previous list, so printers found earlier
                        // still show after a scan that finds nothing.
                        if (devices.isNotEmpty()) {
                            // This list is shared with the barcode printer menu, so a scan from
                            // either menu replaces what both menus offer.
                            availablePrinters.value = devices.map { it.name }
                        }
                        // The scan item is plain clickable text, not a menu item, so the menu is
                        // set open again to show the results when the scan finishes.
                        printerExpanded = true
                    }
                })
                // An empty list joins to an empty string and shows the fallback text. A list
                // holding one blank name also counts as empty.
                val deviceName = availablePrinters.value.joinToString(", ")
                if (deviceName.isNotBlank()) {
                    availablePrinters.value.forEach { device ->
                        DropdownMenuItem(
                            text = { Text(device, style = MaterialTheme.typography.bodySmall) },
                            onClick = {
                                printerName.value = device
                                printerExpanded = false
                            }
                        )
                    }
                } else {
                    Text("Tidak ada printer terpasang", style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        // Paper Width Dropdown + Switch Autocut Inline (kertas & autocut sejajar)
        var widthExpanded by remember { mutableStateOf(false) }
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The stored width is the bare number, "58" or "80", and " mm" is added only for
                // display. The input is read-only, so typing is ignored and the width changes only
                // through the menu.
                CommonCompactOutlinedInput(
                    value = "${printerWidth.value} mm",
                    onValueChange = {},
                    label = "Pilih Lebar Kertas",
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
                )
                Box(Modifier.matchParentSize().clickable { widthExpanded = true })
                DropdownMenu(expanded = widthExpanded, onDismissRequest = { widthExpanded = false }) {
                    // Stores the number without its unit, because the field above adds " mm".
                    DropdownMenuItem(text = { Text("58mm", style = MaterialTheme.typography.bodySmall) }, onClick = { printerWidth.value = "58"; widthExpanded = false })
                    DropdownMenuItem(text = { Text("80mm", style = MaterialTheme.typography.bodySmall) }, onClick = { printerWidth.value = "80"; widthExpanded = false })
                }
            }
            Spacer(Modifier.width(24.dp))
            CommonCompactSwitch(checked = printerAutocut.value, onCheckedChange = { printerAutocut.value = it }, label = "Autocut", modifier = Modifier)
        }

        // Printer Barcode Dropdown
        var barcodePrinterExpanded by remember { mutableStateOf(false) }
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.TopStart) {
            CommonCompactOutlinedInput(
                value = barcodePrinterName.value,
                onValueChange = { barcodePrinterName.value = it },
                label = "Pilih Printer Barcode",
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
            )
            Box(Modifier.matchParentSize().clickable { barcodePrinterExpanded = true })
            DropdownMenu(expanded = barcodePrinterExpanded, onDismissRequest = { barcodePrinterExpanded = false }) {
                Text("Scan Printer Terpasang...", style = MaterialTheme.typography.bodySmall, modifier = Modifier.clickable {
                    scope.launch {
                        // Check Bluetooth permission before proceeding
                        if (!bluetoothGranted.value) {
                            return@launch
                        }
                        
                        // Search for all printers including label printers
                        val devices = printerManager.searchLabelSupportedPrinters()
                        // Same rule as the receipt scan: an empty result leaves the earlier list
                        // in place.
                        if (devices.isNotEmpty()) {
                            availablePrinters.value = devices.map { it.name }
                        }
                        barcodePrinterExpanded = true
                    }
                })
                val deviceName = availablePrinters.value.joinToString(", ")
                if (deviceName.isNotBlank()) {
                    availablePrinters.value.forEach { device ->
                        DropdownMenuItem(
                            text = { Text(device, style = MaterialTheme.typography.bodySmall) },
                            onClick = {
                                barcodePrinterName.value = device
                                barcodePrinterExpanded = false
                            }
                        )
                    }
                } else {
                    Text("Tidak ada printer terpasang", style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        // Paper Width Barcode Dropdown
        var barcodeWidthExpanded by remember { mutableStateOf(false) }
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.TopStart) {
            CommonCompactOutlinedInput(
                value = "${barcodePrinterWidth.value} mm",
                onValueChange = {},
                label = "Pilih Lebar Kertas Barcode",
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
            )
            Box(Modifier.matchParentSize().clickable { barcodeWidthExpanded = true })
            DropdownMenu(expanded = barcodeWidthExpanded, onDismissRequest = { barcodeWidthExpanded = false }) {
                DropdownMenuItem(text = { Text("58mm", style = MaterialTheme.typography.bodySmall) }, onClick = { barcodePrinterWidth.value = "58"; barcodeWidthExpanded = false })
                DropdownMenuItem(text = { Text("80mm", style = MaterialTheme.typography.bodySmall) }, onClick = { barcodePrinterWidth.value = "80"; barcodeWidthExpanded = false })
            }
        }

        Spacer(Modifier.height(12.dp))
        CommonCompactSwitch(checked = supportCashDrawer.value, onCheckedChange = { supportCashDrawer.value = it }, label = "Support Cash Drawer")
        // Hiding this switch does not reset cashDrawerOpenWithoutPrint, so its last value stays
        // stored while cash drawer support is off.
        AnimatedVisibility(visible = supportCashDrawer.value) {
            CommonCompactSwitch(
                checked = cashDrawerOpenWithoutPrint.value,
                onCheckedChange = { cashDrawerOpenWithoutPrint.value = it },
                label = "Open Tanpa Print"
            )
        }

        Spacer(Modifier.height(8.dp))
        CommonCompactSwitch(checked = supportPoleDisplay.value, onCheckedChange = { supportPoleDisplay.value = it }, label = "Support Pole Display")
        // As with the cash drawer, turning pole display off keeps the COM port text stored.
        AnimatedVisibility(visible = supportPoleDisplay.value) {
            // Free text with no format check, so any entered string is kept as the port name.
            OutlinedTextField(
                value = poleDisplayComPort.value,
                onValueChange = { poleDisplayComPort.value = it },
                label = { Text("COM Port Pole Display") },
                singleLine = true,
                textStyle = MaterialTheme.typography.bodySmall,
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
            )
        }
        Spacer(Modifier.height(16.dp))
    }
}
