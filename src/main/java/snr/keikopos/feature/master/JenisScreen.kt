package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.models.JenisModel
import snr.keikopos.services.BackgroundSyncManager

@Composable
fun JenisScreen(onClose: () -> Unit) {
    val repo = LocalRepositorySwitcher.current.jenisRepository
    KodeNamaMasterScreen("Jenis", onClose) { scope ->
        KodeNamaMaster(
            scope = scope,
            load = { repo.getJenisList().map { it.kode to it.nama } },
            save = { kode, nama -> repo.saveJenis(JenisModel(kode, nama)) },
            delete = { repo.deleteJenis(it) },
            afterSave = { BackgroundSyncManager.triggerMasterSync() },
            afterDelete = { BackgroundSyncManager.triggerMasterSync() },
            showDeleteError = { s: SnackbarHostState, e: Exception -> s.showSnackbar("Error Delete: ${e.message}") }
        )
    }
}
