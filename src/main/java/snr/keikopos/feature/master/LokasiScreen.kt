package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.models.LokasiModel
import snr.keikopos.services.TenantLimitService
import snr.keikopos.shared.repository.LokasiRepository

/** The Lokasi master; a new location must stay within the plan's location count. */
internal fun lokasiMaster(repo: LokasiRepository, scope: CoroutineScope) = KodeNamaMaster(
    scope = scope,
    load = { repo.getLokasiList().map { it.kode to it.nama } },
    save = { kode, nama -> repo.saveLokasi(LokasiModel(kode, nama)) },
    delete = { repo.deleteLokasi(it) },
    afterSave = { triggerMasterSyncAfterSave() },
    afterDelete = { triggerMasterSyncAfterDelete() },
    showDeleteError = ::showDeleteLokasiError,
    withinLimit = { TenantLimitService.isWithinLocationsLimit(it, TenantLimitService.getLimitsFromSession()) }
)

@Composable
fun LokasiScreen(onClose: () -> Unit) {
    val repo = LocalRepositorySwitcher.current.lokasiRepository
    KodeNamaMasterScreen("Lokasi", onClose) { lokasiMaster(repo, it) }
}
