/*
 * Keeps purchase-debt payments in hutangHead through TrxTableRepository and recomputes what each
 * purchase invoice still owes. The SQL expression remain is built once and subtracts an invoice's
 * payments not deleted from its sisa. getOpenInvoices uses it to filter and report, and
 * afterChange writes it back onto the invoice.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel

/**
 * Payments of purchase debts. What an invoice still owes is its sisa less the payments not deleted
 * against it; every write stores that in the invoice's sisaAkhir and lunas.
 */
class HutangRepository(db: AppDatabase) :
    TrxTableRepository<HutangModel>(db, Tables.hutangHead, listOf("kodeSupplier", "namaSupplier", "faktur", "keterangan")) {
    private val beli = Tables.beliHead.name
    /**
     * A correlated subquery on alias b, so it only works inside a query that names the beliHead
     * table b. A null sisa or no payments count as 0. Example: sisa 1000 with payments of 300 and
     * 200, plus a deleted 100 that is ignored, gives 500.
     */
    private val remain = "IFNULL(b.sisa, 0) - IFNULL((SELECT SUM(h.jumlah) FROM ${table.name} h " +
        "WHERE h.faktur = b.noTrx AND h.isDeleted = 0), 0)"

    /** The supplier's purchases not deleted that still owe something, oldest first, sisaAkhir = what they owe. */
    suspend fun getOpenInvoices(kodeSupplier: String): List<BeliHeadModel> = withContext(Dispatchers.IO) {
        // The 0.005 threshold treats a remainder below half a cent as paid, dropping rounding
        // leftovers from the double sums.
        db.query(
            "SELECT b.*, $remain AS remain FROM $beli b WHERE b.kodeSupplier = ? AND b.isDeleted = 0 AND $remain > 0.005 " +
                "ORDER BY b.tanggal, b.noTrx",
            kodeSupplier
        ) {
            // sisa keeps the stored value while sisaAkhir carries the computed remainder; lunas is
            // false because only owing invoices pass the filter.
            BeliHeadModel(
                id = it.getString("id") ?: "", noTrx = it.getString("noTrx"), tanggal = it.getString("tanggal"),
                kodeSupplier = it.getString("kodeSupplier"), namaSupplier = it.getString("namaSupplier"),
                jthTempo = it.getString("jthTempo"), total = it.getDouble("total"), sisa = it.getDouble("sisa"),
                sisaAkhir = it.getDouble("remain"), lunas = false
            )
        }
    }

    /**
     * Finds the invoice of payment [noTrx], then rewrites its sisaAkhir and lunas from remain and
     * marks it unsent. The lookup ignores isDeleted, so a deleted payment still updates its
     * invoice. Nothing happens when the payment has no row or no faktur.
     */
    override fun afterChange(noTrx: String) {
        db.query("SELECT faktur FROM ${table.name} WHERE noTrx = ?", noTrx) { it.getString(1) }.firstOrNull()?.let { faktur ->
            db.execute("UPDATE $beli AS b SET sisaAkhir = $remain, lunas = ($remain) <= 0.005, sync = 0 WHERE b.noTrx = ?", faktur)
        }
    }

    override fun ResultSet.toModel() = HutangModel(
        getString("noTrx"), getString("kodeSupplier") ?: "", getString("namaSupplier"), getString("faktur"), getString("tanggal"),
        getString("idUser"), getDouble("jumlah"), getDouble("tunai"), getDouble("nonTunai"), getString("keterangan") ?: "", deleted()
    )

    override fun HutangModel.toRow() = mapOf(
        "noTrx" to noTrx, "tanggal" to tanggal, "idUser" to idUser, "kodeSupplier" to kodeSupplier, "namaSupplier" to namaSupplier,
        "faktur" to faktur, "jumlah" to jumlah, "tunai" to tunai, "nonTunai" to nonTunai, "keterangan" to keterangan
    )
}
