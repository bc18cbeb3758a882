package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.models.HakAksesModel

/** The access sets in the local database (deleted ones left out). */
class HakAksesRepository(private val db: AppDatabase) {
    suspend fun getAllHakAkses(): List<HakAksesEntity> = db.hakAksesDao().getAllHakAkses()

    /** The access set of [level], or null when the level has none. */
    suspend fun getHakAksesByLevel(level: String): HakAksesModel? =
        getAllHakAkses().firstOrNull { it.level == level }?.let {
            HakAksesModel(it.id, it.level, it.permissions, it.rowVersion, it.isDeleted)
        }
}
