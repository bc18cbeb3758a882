/*
 * Maps operational-expense rows of the biayaOperasionalHead table to BiayaOperasionalModel and
 * back. It hands the table and a column list to TrxTableRepository. The only code here is the
 * two-way conversion between a row and the model.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.BiayaOperasionalModel

/** Operational expenses in the local database; they reach the server with the sync. */
class BiayaOperasionalRepository(db: AppDatabase) :
    TrxTableRepository<BiayaOperasionalModel>(db, Tables.biayaOperasionalHead, listOf("kodeBiaya", "namaBiaya", "keterangan")) {

    /**
     * A null kodeBiaya or keterangan is read as an empty string, and the last field takes whatever
     * deleted() returns for the current row.
     */
    override fun ResultSet.toModel() = BiayaOperasionalModel(
        getString("noTrx"), getString("tanggal"), getString("idUser"), getString("kodeBiaya") ?: "", getString("namaBiaya"),
        getDouble("jumlah"), getDouble("tunai"), getDouble("nonTunai"), getString("keterangan") ?: "", deleted()
    )

    /**
     * Only the model's own fields are written here; isDeleted and sync are not part of this map.
     */
    override fun BiayaOperasionalModel.toRow() = mapOf(
        "noTrx" to noTrx, "tanggal" to tanggal, "idUser" to idUser, "kodeBiaya" to kodeBiaya, "namaBiaya" to namaBiaya,
        "jumlah" to jumlah, "tunai" to tunai, "nonTunai" to nonTunai, "keterangan" to keterangan
    )
}
