/*
 * Reloads the printer list only when the Bluetooth grant state is true.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.hardware.PrinterManager

internal fun refreshPrintersIfBluetoothGranted(
    printerManager: PrinterManager,
    bluetoothGranted: State<Boolean>,
    availablePrinters: MutableState<List<String>>
) {
    // When false, the list keeps its previous value.
    if (bluetoothGranted.value) {
        availablePrinters.value = printerManager.getAvailablePrinters()
    }
}
