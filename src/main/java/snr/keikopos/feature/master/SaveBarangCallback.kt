package snr.keikopos.feature.master

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.models.BarangModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.BarangRepository

suspend fun saveBarangCallback(
    loadBarangList: suspend () -> Unit,
    onResult: ((v_BarangModel) -> Unit)? ,
    barangRepo: BarangRepository,
    finalBarang: BarangModel,
) {
    // Trigger master synchronization
    BackgroundSyncManager.triggerMasterSync()

    // Reload barang list
    loadBarangList()

    // Call callback with the saved barang
    if (onResult != null) {
        // Look up the view model of the saved barang by its code
        // When no view row matches the saved code, onResult is never called.
        barangRepo.getVBarangByKode(finalBarang.kode)?.let { barang ->
            withContext(Dispatchers.Main) {
                onResult(barang)
            }
        }
    }
}
