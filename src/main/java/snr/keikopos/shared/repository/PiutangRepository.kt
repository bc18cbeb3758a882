/*
 * Keeps credit-sale receipts in piutangHead through TrxTableRepository and lists what each
 * customer's sales still owe. The expression remain subtracts a sale's receipts not deleted from
 * its sisa and serves as both the filter and the reported amount. Unlike the stored sisaAkhir of
 * purchases, nothing here writes the remainder back to the sale.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel

/** Receipts of credit sales. What a sale still owes is its sisa less the receipts not deleted against it. */
class PiutangRepository(db: AppDatabase) :
    TrxTableRepository<PiutangModel>(db, Tables.piutangHead, listOf("kodeCustomer", "namaCustomer", "faktur", "keterangan")) {
    /**
     * A correlated subquery on alias j of jualHead; a null sisa or no receipts count as 0.
     * Example: sisa 750 with receipts of 250 leaves 500.
     */
    private val remain = "IFNULL(j.sisa, 0) - IFNULL((SELECT SUM(p.jumlah) FROM ${table.name} p " +
        "WHERE p.faktur = j.noTrx AND p.isDeleted = 0), 0)"

    /** The customer's sales not deleted that still owe something, oldest first, sisa = what they still owe. */
    suspend fun getOpenInvoices(kodeCustomer: String): List<JualHeadModel> = withContext(Dispatchers.IO) {
        // Sales owing 0.005 or less count as settled and are left out.
        db.query(
            "SELECT j.*, $remain AS remain FROM ${Tables.jualHead.name} j WHERE j.customer = ? AND j.isDeleted = 0 " +
                "AND $remain > 0.005 ORDER BY j.tanggal, j.noTrx",
            kodeCustomer
        ) {
            // The returned sisa holds the remainder rather than the stored sisa, and the
            // JualHeadModel fields not passed keep their default values.
            JualHeadModel(
                it.getString("noTrx"), it.getString("tanggal"), it.getString("customer"), it.getString("customerNama"),
                grandTotal = it.getDouble("grandTotal"), sisa = it.getDouble("remain")
            )
        }
    }

    override fun ResultSet.toModel() = PiutangModel(
        getString("noTrx"), getString("kodeCustomer") ?: "", getString("namaCustomer"), getString("faktur"), getString("tanggal"),
        getString("idUser"), getDouble("jumlah"), getDouble("tunai"), getDouble("nonTunai"), getString("keterangan") ?: "", deleted()
    )

    override fun PiutangModel.toRow() = mapOf(
        "noTrx" to noTrx, "tanggal" to tanggal, "idUser" to idUser, "kodeCustomer" to kodeCustomer, "namaCustomer" to namaCustomer,
        "faktur" to faktur, "jumlah" to jumlah, "tunai" to tunai, "nonTunai" to nonTunai, "keterangan" to keterangan
    )
}
