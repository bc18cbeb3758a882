package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.hardware.PrinterManager

class SettingScreen : Screen {
    // Without Bluetooth permission the menu offers a permission request; with no known printers
    // it offers a refresh; otherwise it lists the available printers.
    @Composable
    private fun ColumnScope.PrinterMenuItems(
        printerManager: PrinterManager,
        scope: CoroutineScope,
        bluetoothGranted: State<Boolean>,
        barcodePrinterExpanded: MutableState<Boolean>,
        availablePrinters: MutableState<List<String>>,
        barcodePrinterName: MutableState<String>
    ) {
        if (!isBluetoothGranted(bluetoothGranted)) {
            // The menu closes right after the permission request, so a stale list is not left open
            // behind the request.
            DropdownMenuItem(
                onClick = {
                    printerManager.requestPermissions()
                    setBarcodePrinterExpanded(barcodePrinterExpanded, false)
                },
                text = noPrinterLabel
            )
        } else if (getAvailablePrinters(availablePrinters).isEmpty()) {
            DropdownMenuItem(
                onClick = {
                    scope.launch { fetchPrinters(printerManager, availablePrinters) }
                    setBarcodePrinterExpanded(barcodePrinterExpanded, false)
                },
                text = noAvailablePrintersLabel
            )
        } else {
            // Each printer gets its own item; the name shown and the name passed on selection are
            // the same string.
            getAvailablePrinters(availablePrinters).forEach { name ->
                DropdownMenuItem(
                    onClick = {
                        printerNameSelected(name, barcodePrinterName, barcodePrinterExpanded)
                    },
                    text = { printerNameLabel(name) }
                )
            }
        }
    }

    private fun ignoreWidthText(it: String) {}

    private fun selectBarcodeWidth(
        width: String,
        barcodePrinterWidth: MutableState<String>,
        barcodeWidthExpanded: MutableState<Boolean>
    ) {
        // Width is stored before the menu closes, so both changes land in the same click.
        setBarcodePrinterWidth(barcodePrinterWidth, width)
        setBarcodeWidthExpanded(barcodeWidthExpanded, false)
    }

    @Composable
    private fun barcodeWidthLabel(width: String) {
        // The unit appears only in the label; "58" shows as "58 mm" while the stored width stays
        // "58".
        Text(text = "$width mm")
    }

    @Composable
    private fun ColumnScope.BarcodeWidthMenuItems(
        barcodePrinterWidth: MutableState<String>,
        barcodeWidthExpanded: MutableState<Boolean>
    ) {
        // Only these two widths are offered, so a width chosen here is always the bare string "58"
        // or "80", never a free value.
        listOf("58", "80").forEach { width ->
            DropdownMenuItem(
                onClick = {
                    selectBarcodeWidth(width, barcodePrinterWidth, barcodeWidthExpanded)
                },
                text = { barcodeWidthLabel(width) }
            )
        }
    }
    private fun onSupportCashDrawerChanged(supportCashDrawer: MutableState<Boolean>, it: Boolean) {
        setSupportCashDrawer(supportCashDrawer, it)
    }

    private fun onCashDrawerOpenWithoutPrintChanged(cashDrawerOpenWithoutPrint: MutableState<Boolean>, it: Boolean) {
        setCashDrawerOpenWithoutPrint(cashDrawerOpenWithoutPrint, it)
    }

    private fun onSupportPoleDisplayChanged(supportPoleDisplay: MutableState<Boolean>, it: Boolean) {
        setSupportPoleDisplay(supportPoleDisplay, it)
    }

    private fun onPoleDisplayComPortChanged(poleDisplayComPort: MutableState<String>, it: String) {
        setPoleDisplayComPort(poleDisplayComPort, it)
    }

    /**
     * Each dropdown has its own expanded flag, so opening one menu leaves the others unchanged.
     */
    private fun isPrinterExpanded(printerExpanded: MutableState<Boolean>): Boolean = printerExpanded.value

    private fun setPrinterExpanded(printerExpanded: MutableState<Boolean>, isExpanded: Boolean) {
        printerExpanded.value = isExpanded
    }

    private fun isWidthExpanded(widthExpanded: MutableState<Boolean>): Boolean = widthExpanded.value

    private fun setWidthExpanded(widthExpanded: MutableState<Boolean>, isExpanded: Boolean) {
        widthExpanded.value = isExpanded
    }

    private fun isBarcodePrinterExpanded(barcodePrinterExpanded: MutableState<Boolean>): Boolean =
        barcodePrinterExpanded.value

    private fun setBarcodePrinterExpanded(barcodePrinterExpanded: MutableState<Boolean>, isExpanded: Boolean) {
        barcodePrinterExpanded.value = isExpanded
    }

    private fun isBarcodeWidthExpanded(barcodeWidthExpanded: MutableState<Boolean>): Boolean =
        barcodeWidthExpanded.value

    private fun setBarcodeWidthExpanded(barcodeWidthExpanded: MutableState<Boolean>, isExpanded: Boolean) {
        barcodeWidthExpanded.value = isExpanded
    }
}
