/*
 * Store locations as code and name in the lokasi table, on the IO dispatcher. The list holds rows
 * not deleted, ordered by code; a save clears isDeleted and marks the row unsent, and a delete
 * only sets isDeleted and sync 0.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.LokasiModel

/** The store's locations in the local database; they reach the server with the sync. */
class LokasiRepository(private val db: AppDatabase) {
    suspend fun getLokasiList(): List<LokasiModel> = withContext(Dispatchers.IO) {
        db.query("SELECT kode, nama FROM ${Tables.lokasi.name} WHERE isDeleted = 0 ORDER BY kode") {
            LokasiModel(it.getString(1), it.getString(2))
        }
    }

    suspend fun saveLokasi(l: LokasiModel) = withContext(Dispatchers.IO) {
        // Saving a code that was deleted brings it back.
        db.upsert(Tables.lokasi, mapOf("kode" to l.kode, "nama" to l.nama, "isDeleted" to false, "sync" to 0))
    }

    suspend fun deleteLokasi(kode: String) = withContext(Dispatchers.IO) {
        db.upsert(Tables.lokasi, mapOf("kode" to kode, "isDeleted" to true, "sync" to 0))
    }
}
