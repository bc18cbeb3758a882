/*
 * Asks for printer permissions when they are missing, then stores the list of printers it finds in
 * the shared state.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.hardware.PrinterManager

suspend fun refreshAvailablePrintersFirst(
    printerManager: PrinterManager,
    availablePrinters: MutableState<List<String>>
) {
    if (!printerManager.hasPermissions()) {
        printerManager.requestPermissions()
    }
    // The printer list is fetched whether or not permission was already held.
    availablePrinters.value = printerManager.getAvailablePrinters()
}
