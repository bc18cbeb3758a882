/*
 * Stores sales as a head row plus numbered detail rows, in two table pairs: the synced
 * jualHead/jualDetail and the pending pair, which gets no isDeleted or sync columns. writeSale
 * writes both pairs, which differ only in the extra flag columns. Pending sales are removed
 * outright before a rewrite, while the lines of a saved sale are soft-deleted first. Reads go
 * through toHead and toDetail; the history includes deleted sales, and delete and undelete only
 * flip the head's flag.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.TableDef
import snr.keikopos.db.Tables
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel

/**
 * Sales in the local database; saved and deleted sales reach the server with the sync. Pending
 * sales stay on this terminal until reopened.
 */
class JualRepository(private val db: AppDatabase) {
    private val head = Tables.jualHead
    private val detail = Tables.jualDetail

    /** Saves the sale; lines of an earlier save of the same number that are gone are deleted. */
    suspend fun saveTransaction(h: JualHeadModel, details: List<JualDetailModel>) = withContext(Dispatchers.IO) {
        db.execute("UPDATE ${detail.name} SET isDeleted = 1, sync = 0 WHERE noTrx = ?", h.noTrx)
        writeSale(head, detail, h, details, mapOf("isDeleted" to false, "sync" to 0))
    }

    suspend fun savePendingTransaction(h: JualHeadModel, details: List<JualDetailModel>) = withContext(Dispatchers.IO) {
        // Pending rows are hard-deleted first, so a shorter line list leaves no stale lines
        // behind.
        deletePendingNow(h.noTrx)
        writeSale(Tables.jualPendingHead, Tables.jualPendingDetail, h, details, emptyMap())
    }

    suspend fun getPendingList(): List<JualHeadModel> = withContext(Dispatchers.IO) {
        // toHead(false) reports pending sales as not deleted without reading any flag.
        db.query("SELECT * FROM ${Tables.jualPendingHead.name} ORDER BY tanggal DESC") { it.toHead(false) }
    }

    suspend fun getPendingDetails(noTrx: String): List<JualDetailModel> = withContext(Dispatchers.IO) {
        db.query("SELECT * FROM ${Tables.jualPendingDetail.name} WHERE noTrx = ? ORDER BY idx", noTrx) { it.toDetail() }
    }

    suspend fun deletePending(noTrx: String) = withContext(Dispatchers.IO) { deletePendingNow(noTrx) }

    /**
     * Sales dated from [from] to [to] (deleted ones included, to be undeleted), newest first;
     * [query] filters by number or, with [category] "Customer", by customer code or name.
     */
    suspend fun getHistory(from: String, to: String, query: String, category: String): List<JualHeadModel> =
        withContext(Dispatchers.IO) {
            // With category Customer, the filter runs over customer code and name joined by a
            // space, with nulls as empty. Any other category filters by noTrx.
            val col = if (category == "Customer") "ifnull(customer, '') || ' ' || ifnull(customerNama, '')" else "noTrx"
            // query is placed inside a LIKE pattern as is, so % and _ in it act as wildcards, and
            // an empty query matches every sale in the date range. tanggal is compared as text.
            db.query(
                "SELECT * FROM ${head.name} WHERE tanggal >= ? AND tanggal <= ? AND $col LIKE ? ORDER BY tanggal DESC, noTrx DESC",
                from, to, "%$query%"
            ) { it.toHead(true) }
        }

    suspend fun getDetails(noTrx: String): List<JualDetailModel> = withContext(Dispatchers.IO) {
        // Only active lines are returned, so lines dropped by a later save do not appear.
        db.query("SELECT * FROM ${detail.name} WHERE noTrx = ? AND isDeleted = 0 ORDER BY idx", noTrx) { it.toDetail() }
    }

    /** Sales not deleted dated [date] ("yyyy-MM-dd"), leaving out [exceptNoTrx]. */
    suspend fun countSalesOn(date: String, exceptNoTrx: String): Int = withContext(Dispatchers.IO) {
        // COUNT always yields one row, so single() has exactly one value; [exceptNoTrx] keeps the
        // sale being edited out of its own count.
        db.query(
            "SELECT COUNT(*) FROM ${head.name} WHERE substr(tanggal, 1, 10) = ? AND isDeleted = 0 AND noTrx <> ?",
            date, exceptNoTrx
        ) { it.getInt(1) }.single()
    }

    suspend fun deleteTransaction(noTrx: String) = setDeleted(noTrx, true)

    suspend fun undeleteTransaction(noTrx: String) = setDeleted(noTrx, false)

    /**
     * Only the head row is flagged; the detail lines keep their own isDeleted.
     */
    private suspend fun setDeleted(noTrx: String, deleted: Boolean) = withContext(Dispatchers.IO) {
        db.execute("UPDATE ${head.name} SET isDeleted = ?, sync = 0 WHERE noTrx = ?", deleted, noTrx)
    }

    /**
     * A hard delete of the pending pair, details before head; a noTrx with no pending rows changes
     * nothing.
     */
    private fun deletePendingNow(noTrx: String) {
        db.execute("DELETE FROM ${Tables.jualPendingDetail.name} WHERE noTrx = ?", noTrx)
        db.execute("DELETE FROM ${Tables.jualPendingHead.name} WHERE noTrx = ?", noTrx)
    }

    /**
     * Head and lines get the same extra columns. Line ids are noTrx plus a 1-based position; for
     * example, noTrx J001 with two lines writes J001-1 and J001-2. A resave therefore overwrites
     * lines by position, not by item.
     */
    private fun writeSale(ht: TableDef, dt: TableDef, h: JualHeadModel, details: List<JualDetailModel>, extra: Map<String, Any?>) {
        db.upsert(
            ht,
            mapOf(
                "noTrx" to h.noTrx, "tanggal" to h.tanggal, "customer" to h.customer, "customerNama" to h.customerNama,
                "idUser" to h.idUser, "lokasi" to h.lokasi, "total" to h.total, "discount" to h.discount,
                "discAkhir" to h.discAkhir, "grandTotal" to h.grandTotal, "tunai" to h.tunai, "nonTunai" to h.nonTunai,
                "pointPay" to h.pointPay, "kembali" to h.kembali, "sisa" to h.sisa, "bank" to h.bank, "nomorKartu" to h.nomorKartu
            ) + extra
        )
        details.forEachIndexed { i, d ->
            db.upsert(
                dt,
                mapOf(
                    "id" to "${h.noTrx}-${i + 1}", "noTrx" to h.noTrx, "idx" to i + 1, "kodeBarang" to d.kodeBarang,
                    "namaBarang" to d.namaBarang, "satuan" to d.satuan, "konversi" to d.konversi, "qty" to d.qty,
                    "harga" to d.harga, "subDiscount" to d.subDiscount, "subTotal" to d.subTotal, "lokasi" to d.lokasi
                ) + extra
            )
        }
    }

    /**
     * When synced is false the deleted field is false without reading isDeleted.
     */
    private fun ResultSet.toHead(synced: Boolean) = JualHeadModel(
        getString("noTrx"), getString("tanggal"), getString("customer"), getString("customerNama"), getString("idUser"),
        getString("lokasi"), getDouble("total"), getDouble("discount"), getDouble("discAkhir"), getDouble("grandTotal"),
        getDouble("tunai"), getDouble("nonTunai"), getDouble("pointPay"), getDouble("kembali"), getDouble("sisa"),
        getString("bank"), getString("nomorKartu"), synced && getInt("isDeleted") != 0
    )

    private fun ResultSet.toDetail() = JualDetailModel(
        getString("noTrx"), getString("kodeBarang"), getString("namaBarang"), getString("satuan"), getDouble("konversi"),
        getDouble("qty"), getDouble("harga"), getDouble("subDiscount"), getDouble("subTotal"), getString("lokasi")
    )
}
