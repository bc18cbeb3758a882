/*
 * Fills the location list from the repository, then either loads printers or requests printer
 * permissions.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.hardware.PrinterManager
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.LokasiRepository

internal suspend fun loadLokasiAndPrinters(
    lokasiRepository: LokasiRepository,
    printerManager: PrinterManager,
    lokasiList: MutableState<List<LokasiModel>>,
    availablePrinters: MutableState<List<String>>
) {
    // The repository call suspends; if it throws, the printer step is never reached.
    lokasiList.value = lokasiRepository.getLokasiList()
    loadPrintersOrRequestPermissions(
        printerManager = printerManager,
        availablePrinters = availablePrinters
    )
}
