/*
 * Stores purchase returns through ReturRepositoryBase in the retur beli head and detail tables; a
 * history search matches noTrx, noTrxRetur and the supplier code and name.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.feature.transaksi.returbeli.ReturBeliPayload
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturBeliModel

/** Purchase returns (Retur Beli) and their lines. */
class ReturBeliRepository(db: AppDatabase) : ReturRepositoryBase<ReturBeliHeadModel, ReturBeliModel>(
    db, Tables.returBeliHead, Tables.returBeliDetail, listOf("noTrx", "noTrxRetur", "kodeSupplier", "namaSupplier"),
    ReturBeliHeadModel.serializer(), ReturBeliModel.serializer()
) {
    /**
     * The payload's head and lines go to save, which upserts each one as not deleted and unsent
     * (sync 0).
     */
    suspend fun saveTransaction(payload: ReturBeliPayload) = save(payload.head, payload.details)
}
