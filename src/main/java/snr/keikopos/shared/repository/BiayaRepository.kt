/*
 * Code-and-name rows of Tables.biaya through MasterTableRepository: the list holds rows not
 * deleted, ordered by key; a save marks the row unsent and a delete is soft.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.BiayaModel

class BiayaRepository(db: AppDatabase) : MasterTableRepository<BiayaModel>(db, Tables.biaya) {
    suspend fun getBiayaList(): List<BiayaModel> = all()

    suspend fun saveBiaya(biaya: BiayaModel) = store(biaya)

    suspend fun deleteBiaya(kode: String) = remove(kode)

    override fun ResultSet.toModel() = BiayaModel(getString("kode"), getString("nama") ?: "")

    override fun BiayaModel.toRow() = mapOf("kode" to kode, "nama" to nama)
}
