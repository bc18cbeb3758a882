package snr.keikopos.shared.repository

import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.models.HakAksesModel

/** The access sets (one per user level) in the local database; changes reach the server with the sync. */
class HakAksesRepository(private val db: AppDatabase) {
    suspend fun getAllHakAkses(): List<HakAksesEntity> = db.hakAksesDao().getAllHakAkses()
    /** The access set of [level], or null when the level has none. */
    suspend fun getHakAksesByLevel(level: String): HakAksesModel? =
        getAllHakAkses().firstOrNull { it.level == level }?.let {
            HakAksesModel(it.id, it.level, it.permissions, it.rowVersion, it.isDeleted)
        }

    /** Stores [hak]; a new one (blank id) gets a new id. */
    suspend fun saveHakAkses(hak: HakAksesEntity) = withContext(Dispatchers.IO) {
        db.upsert(
            Tables.hakAkses,
            mapOf(
                "id" to hak.id.ifBlank { UUID.randomUUID().toString() }, "level" to hak.level,
                "permissions" to hak.permissions, "isDeleted" to false, "sync" to 0
            )
        )
    }

    suspend fun deleteHakAkses(id: String) = withContext(Dispatchers.IO) {
        db.upsert(Tables.hakAkses, mapOf("id" to id, "isDeleted" to true, "sync" to 0))
    }
}
