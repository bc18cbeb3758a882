/*
 * Keeps purchases, their heads and lines, in the local database, with all queries on
 * Dispatchers.IO. saveTransaction writes the head, replaces its lines and applies the item and
 * multi-price updates, all marked sync = 0 for upload. uploadUnsynced hands the upload to
 * SyncRepository. Deleting or undeleting sets only the head's flag. Reads map rows through toHead
 * and toDetail, and double turns SQL NULL into null.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.PagedResultModel

/** Purchases in the local database; they reach the server with the sync. */
class BeliRepository(private val db: AppDatabase, private val syncRepository: SyncRepository) {
    private val head = Tables.beliHead.name
    private val detail = Tables.beliDetail.name

    /**
     * Page [page] (from 1, newest first) of the purchases dated [startDate]..[endDate] whose number or
     * supplier name contains [term]; deleted ones are listed too, marked.
     */
    suspend fun getRecentPurchases(
        page: Int, pageSize: Int, term: String, startDate: String, endDate: String
    ): PagedResultModel<BeliHeadModel>? = withContext(Dispatchers.IO) {
        // IFNULL makes a head with no supplier name still match a blank term, since LIKE against
        // NULL never matches. Dates are compared as text, so the bounds must use the same format
        // as the stored tanggal.
        val where = "tanggal >= ? AND tanggal <= ? AND (noTrx LIKE ? OR IFNULL(namaSupplier, '') LIKE ?)"
        // The term is trimmed, and a blank term becomes "%%", which matches every number.
        val like = "%${term.trim()}%"
        // The count uses the same condition as the page query, so totalPages agrees with the
        // listed rows.
        val count = db.query("SELECT COUNT(*) FROM $head WHERE $where", startDate, endDate, like, like) { it.getInt(1) }.single()
        // OFFSET is (page - 1) * pageSize. For example, page 3 with 15 rows a page skips 30 rows
        // and returns rows 31 to 45.
        val items = db.query(
            "SELECT * FROM $head WHERE $where ORDER BY tanggal DESC LIMIT ? OFFSET ?",
            startDate, endDate, like, like, pageSize, (page - 1) * pageSize
        ) { it.toHead() }
        PagedResultModel(items, page, pageSize, count)
    }

    /** Every purchase head stored here, deleted ones included. */
    fun getBeliHeadFlow(): Flow<List<BeliHeadModel>> = flow {
        // Emits one snapshot and then completes; later changes are not emitted.
        emit(withContext(Dispatchers.IO) { db.query("SELECT * FROM $head") { it.toHead() } })
    }

    suspend fun getBeliDetails(noTrx: String): List<BeliDetailModel> = withContext(Dispatchers.IO) {
        // Deleted lines are left out, and the rest come in their entry order (idx).
        db.query("SELECT * FROM $detail WHERE noTrx = ? AND isDeleted = 0 ORDER BY idx", noTrx) { it.toDetail() }
    }

    /**
     * Stores the purchase (a saved one of the same number is replaced, its old lines dropped) and the
     * item prices it changes.
     */
    suspend fun saveTransaction(
        head: BeliHeadModel,
        details: List<BeliDetailModel>,
        barangUpdates: List<BarangModel>?,
        mpUpdates: List<BarangMultiPriceModel>?
    ) = withContext(Dispatchers.IO) {
        // The head is written with isDeleted = false, so saving a number that was deleted brings
        // it back.
        db.upsert(
            Tables.beliHead,
            mapOf(
                "noTrx" to head.noTrx, "tanggal" to head.tanggal, "id" to head.id, "kodeSupplier" to head.kodeSupplier,
                "namaSupplier" to head.namaSupplier, "jthTempo" to head.jthTempo, "subTotal" to head.subTotal, "discount" to head.discount,
                "ppn" to head.ppn, "total" to head.total, "bayar" to head.bayar, "discAkhir" to head.discAkhir, "tunai" to head.tunai,
                "nonTunai" to head.nonTunai, "sisa" to head.sisa, "sisaAkhir" to head.sisaAkhir, "lunas" to head.lunas, "active" to head.active,
                "uname" to head.uname, "offlineId" to head.offlineId, "userId" to head.userId, "isDeleted" to false, "sync" to 0
            )
        )
        // First marks every current line of this number deleted. Lines whose id reappears in
        // details are then brought back by their upsert; the rest stay deleted and sync as
        // deletions. In the reverse order, the new lines would be marked deleted.
        db.execute("UPDATE $detail SET isDeleted = 1, sync = 0 WHERE noTrx = ? AND isDeleted = 0", head.noTrx)
        details.forEach { d ->
            db.upsert(
                Tables.beliDetail,
                mapOf(
                    "id" to d.id, "noTrx" to d.noTrx, "idx" to d.idx, "tglTrans" to d.tglTrans, "kodeBarang" to d.kodeBarang,
                    "namaBarang" to d.namaBarang, "satuan" to d.satuan, "satuan2" to d.satuan2, "hpp" to d.hpp, "qty" to d.qty,
                    "konversi" to d.konversi, "subDiscount" to d.subDiscount, "subTotal" to d.subTotal,
                    "lokasiKode" to d.lokasiKode, "isDeleted" to false, "sync" to 0
                )
            )
        }
        // Only hpp, harga and lastModifiedDate are written for each item, along with sync = 0.
        barangUpdates?.forEach { b ->
            db.upsert(
                Tables.barang,
                mapOf("kode" to b.kode, "hpp" to b.hpp, "harga" to b.harga, "lastModifiedDate" to b.lastModifiedDate, "sync" to 0)
            )
        }
        // Only harga and hargaGab are written for each multi price.
        mpUpdates?.forEach { m ->
            db.upsert(Tables.barangMultiPrice, mapOf("id" to m.id, "harga" to m.harga, "hargaGab" to m.hargaGab, "sync" to 0))
        }
    }

    /**
     * Only the head is flagged. Its lines keep isDeleted = 0, and getBeliDetails still returns
     * them.
     */
    suspend fun deleteTransaction(noTrx: String) = setDeleted(noTrx, true)

    suspend fun undeleteTransaction(noTrx: String) = setDeleted(noTrx, false)

    private suspend fun setDeleted(noTrx: String, deleted: Boolean) = withContext(Dispatchers.IO) {
        // sync = 0 sends the changed flag with the next upload.
        db.execute("UPDATE $head SET isDeleted = ?, sync = 0 WHERE noTrx = ?", deleted, noTrx)
    }

    /**
     * Uploads every unsynced row that SyncRepository handles, not only purchases.
     */
    suspend fun uploadUnsynced() = syncRepository.uploadAllUnsynced()

    private fun ResultSet.double(col: String) = getDouble(col).takeUnless { wasNull() }

    /**
     * A null id becomes an empty string, and lunas, active and isDeleted become true for any
     * nonzero value.
     */
    private fun ResultSet.toHead() = BeliHeadModel(
        id = getString("id") ?: "", noTrx = getString("noTrx"), tanggal = getString("tanggal"),
        kodeSupplier = getString("kodeSupplier"), namaSupplier = getString("namaSupplier"), jthTempo = getString("jthTempo"),
        subTotal = double("subTotal"), discount = double("discount"), ppn = double("ppn"), total = double("total"),
        bayar = double("bayar"), discAkhir = double("discAkhir"), tunai = double("tunai"), nonTunai = double("nonTunai"),
        sisa = double("sisa"), sisaAkhir = double("sisaAkhir"), lunas = getInt("lunas") != 0, active = getInt("active") != 0,
        isDeleted = getInt("isDeleted") != 0, uname = getString("uname"), offlineId = getString("offlineId"),
        userId = getString("userId")
    )

    private fun ResultSet.toDetail() = BeliDetailModel(
        id = getString("id"), noTrx = getString("noTrx"), idx = getInt("idx"), tglTrans = getString("tglTrans"),
        kodeBarang = getString("kodeBarang"), namaBarang = getString("namaBarang"), satuan = getString("satuan"),
        satuan2 = getString("satuan2"), hpp = double("hpp"), qty = double("qty"), konversi = double("konversi"),
        subDiscount = double("subDiscount"), subTotal = double("subTotal"), lokasiKode = getString("lokasiKode")
    )
}
