/*
 * Stores sales returns through ReturRepositoryBase in the retur jual tables; a history search
 * matches noTrx and the customer code and name.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel

/** Sales returns (Retur Jual) and their lines. */
class ReturJualRepository(db: AppDatabase) : ReturRepositoryBase<ReturJualHeadModel, ReturJualModel>(
    db, Tables.returJualHead, Tables.returJualDetail, listOf("noTrx", "kodeCustomer", "namaCustomer"),
    ReturJualHeadModel.serializer(), ReturJualModel.serializer()
) {
    /**
     * Head first, then each item, all upserted with isDeleted false and sync 0, ready for the next
     * upload.
     */
    suspend fun saveTransaction(head: ReturJualHeadModel, items: List<ReturJualModel>) = save(head, items)
}
