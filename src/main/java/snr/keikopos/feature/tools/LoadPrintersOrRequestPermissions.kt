/*
 * Loads available printer names into state, or asks for permissions first.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.hardware.PrinterManager

internal fun loadPrintersOrRequestPermissions(
    printerManager: PrinterManager,
    availablePrinters: MutableState<List<String>>
) {
    if (!printerManager.hasPermissions()) {
        // On this branch the printer list keeps its previous value.
        printerManager.requestPermissions()
    } else {
        availablePrinters.value = printerManager.getAvailablePrinters()
    }
}
