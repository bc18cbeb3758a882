/*
 * Customers, each with code, name, address, phone and points, as a MasterTableRepository over the
 * customer table. The public methods only pass through to all, byKey, store and remove.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.CustomerModel

class CustomerRepository(db: AppDatabase) : MasterTableRepository<CustomerModel>(db, Tables.customer) {
    /** The customers as they stand when collected. */
    fun getCustomerFlow(): Flow<List<CustomerModel>> = flow { emit(all()) }

    /**
     * Returns null when no row has that code or the row is soft-deleted.
     */
    suspend fun getCustomerByKode(kode: String): CustomerModel? = byKey(kode)

    suspend fun saveCustomer(customer: CustomerModel) = store(customer)

    suspend fun deleteCustomer(kode: String) = remove(kode)

    /**
     * A null nama becomes an empty string; alamat and tlp are passed on as read.
     */
    override fun ResultSet.toModel() =
        CustomerModel(getString("kode"), getString("nama") ?: "", getString("alamat"), getString("tlp"), getDouble("point"))

    override fun CustomerModel.toRow() =
        mapOf("kode" to kode, "nama" to nama, "alamat" to alamat, "tlp" to tlp, "point" to point)
}
