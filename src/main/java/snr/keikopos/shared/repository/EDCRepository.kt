/*
 * Card terminals (EDC) as code and name through MasterTableRepository: the list holds rows not
 * deleted, ordered by key; a save marks the row unsent and a delete is soft.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.EDCModel

class EDCRepository(db: AppDatabase) : MasterTableRepository<EDCModel>(db, Tables.edc) {
    suspend fun getEDCList(): List<EDCModel> = all()

    suspend fun saveEDC(edc: EDCModel) = store(edc)

    suspend fun deleteEDC(kode: String) = remove(kode)

    override fun ResultSet.toModel() = EDCModel(getString("kode"), getString("nama") ?: "")

    override fun EDCModel.toRow() = mapOf("kode" to kode, "nama" to nama)
}
