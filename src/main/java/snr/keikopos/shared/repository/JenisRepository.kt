/*
 * Item types as code and name in the jenis table, read and written on the IO dispatcher. The list
 * holds rows not deleted, ordered by code; a save marks the row unsent and a delete is soft.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.JenisModel

/** The item types in the local database; they reach the server with the sync. */
class JenisRepository(private val db: AppDatabase) {
    suspend fun getJenisList(): List<JenisModel> = withContext(Dispatchers.IO) {
        db.query("SELECT kode, nama FROM ${Tables.jenis.name} WHERE isDeleted = 0 ORDER BY kode") {
            JenisModel(it.getString(1), it.getString(2))
        }
    }

    suspend fun saveJenis(j: JenisModel) = withContext(Dispatchers.IO) {
        // Saving also clears isDeleted, so saving a deleted code brings it back.
        db.upsert(Tables.jenis, mapOf("kode" to j.kode, "nama" to j.nama, "isDeleted" to false, "sync" to 0))
    }

    suspend fun deleteJenis(kode: String) = withContext(Dispatchers.IO) {
        db.upsert(Tables.jenis, mapOf("kode" to kode, "isDeleted" to true, "sync" to 0))
    }
}
