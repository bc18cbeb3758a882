/*
 * Keeps suppliers in the supplier master table through MasterTableRepository, mapping each row to
 * SupplierModel and back; the screens read them as a flow that runs one query when collected, and
 * save or delete by kode.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.SupplierModel

class SupplierRepository(db: AppDatabase) : MasterTableRepository<SupplierModel>(db, Tables.supplier) {
    /** The suppliers as they stand when collected. */
    fun getSupplierFlow(): Flow<List<SupplierModel>> = flow { emit(all()) }

    suspend fun saveSupplier(supplier: SupplierModel) = store(supplier)

    suspend fun deleteSupplier(kode: String) = remove(kode)

    /**
     * A null nama becomes an empty string; alamat and tlp pass through as read.
     */
    override fun ResultSet.toModel() = SupplierModel(getString("kode"), getString("nama") ?: "", getString("alamat"), getString("tlp"))

    /**
     * The keys are the column names, the same four that toModel reads.
     */
    override fun SupplierModel.toRow() = mapOf("kode" to kode, "nama" to nama, "alamat" to alamat, "tlp" to tlp)
}
