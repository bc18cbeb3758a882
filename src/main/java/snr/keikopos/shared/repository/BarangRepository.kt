/*
 * Reads and writes items and their multi prices in the local database, with all queries on
 * Dispatchers.IO. Every write is an upsert with sync = 0, which marks the row for the next sync
 * upload. Deletes only set isDeleted, and every read skips deleted rows. getBarangByKode fills in
 * an item's multi prices with a second query through getMultiPriceByBarang.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.v_BarangModel

/** Items and their multi prices in the local database; they reach the server with the sync. */
class BarangRepository(private val db: AppDatabase) {
    private val barang = Tables.barang.name
    private val multi = Tables.barangMultiPrice.name

    suspend fun getVBarangList(): List<v_BarangModel> = withContext(Dispatchers.IO) {
        // Each row goes through the full BarangModel and then toVModel, ordered by code. Multi
        // prices are not loaded for this list.
        db.query("SELECT * FROM $barang WHERE isDeleted = 0 ORDER BY kode") { it.toBarang().toVModel() }
    }

    suspend fun getVBarangByKode(kode: String): v_BarangModel? = getBarangByKode(kode)?.toVModel()

    /** The item with its multi prices, or null when no item (not deleted) has this code. */
    suspend fun getBarangByKode(kode: String): BarangModel? = withContext(Dispatchers.IO) {
        // The item is read first; its multi prices are attached after the IO block by
        // getMultiPriceByBarang, which switches to IO itself.
        db.query("SELECT * FROM $barang WHERE kode = ? AND isDeleted = 0", kode) { it.toBarang() }.firstOrNull()
    }?.let { it.copy(multiPrices = getMultiPriceByBarang(it.kode)) }

    suspend fun countBarang(): Int = withContext(Dispatchers.IO) {
        // single() fits because COUNT(*) always returns exactly one row.
        db.query("SELECT COUNT(*) FROM $barang WHERE isDeleted = 0") { it.getInt(1) }.single()
    }

    /**
     * The next six-digit code: one past the highest six-digit numeric code (deleted items included),
     * "000001" for the first.
     */
    suspend fun getNextKode(): String = withContext(Dispatchers.IO) {
        // GLOB accepts only codes of exactly six digits, so codes like "A00001" or "1234567" are
        // skipped. Text ordering is numeric for fixed-width digit strings. For example, "000123"
        // as the highest gives "000124". padStart only pads, so the code after "999999" is
        // "1000000".
        val last = db.query(
            "SELECT kode FROM $barang WHERE kode GLOB '[0-9][0-9][0-9][0-9][0-9][0-9]' ORDER BY kode DESC LIMIT 1"
        ) { it.getString(1) }.firstOrNull()
        ((last?.toInt() ?: 0) + 1).toString().padStart(6, '0')
    }

    suspend fun saveBarang(b: BarangModel) = withContext(Dispatchers.IO) {
        // isDeleted = false means saving a code that was soft-deleted brings that item back.
        // lastModifiedDate is set to the current time on each save.
        db.upsert(
            Tables.barang,
            mapOf(
                "kode" to b.kode, "nama" to b.nama, "jenis" to b.jenis, "satuan" to b.satuan, "hpp" to b.hpp,
                "harga" to b.harga, "lastModifiedDate" to DateTimeUtils.getCurrentDateTimeString(), "isDeleted" to false, "sync" to 0
            )
        )
    }

    suspend fun deleteBarang(kode: String) = withContext(Dispatchers.IO) {
        // The item is marked deleted rather than removed, and sync = 0 lets the deletion travel
        // with the next upload.
        db.upsert(Tables.barang, mapOf("kode" to kode, "isDeleted" to true, "sync" to 0))
    }

    suspend fun getMultiPriceByBarang(kode: String): List<BarangMultiPriceModel> = withContext(Dispatchers.IO) {
        db.query("SELECT * FROM $multi WHERE kode = ? AND isDeleted = 0", kode) { it.toMultiPrice() }
    }

    suspend fun getMultiPriceByBarcode(barcode: String): List<BarangMultiPriceModel> = withContext(Dispatchers.IO) {
        // A barcode lookup can return rows of more than one item when they share the barcode.
        db.query("SELECT * FROM $multi WHERE barcode = ? AND isDeleted = 0", barcode) { it.toMultiPrice() }
    }

    /** Inserts or replaces the row of [m]'s id. */
    suspend fun saveMultiPrice(m: BarangMultiPriceModel) = withContext(Dispatchers.IO) {
        // Like saveBarang, this clears isDeleted, so saving a deleted id brings it back.
        db.upsert(
            Tables.barangMultiPrice,
            mapOf(
                "id" to m.id, "kode" to m.kode, "satuan" to m.satuan, "qty" to m.qty, "harga" to m.harga,
                "hargaGab" to m.hargaGab, "barcode" to m.barcode, "isDeleted" to false, "sync" to 0
            )
        )
    }

    suspend fun deleteMultiPrice(id: String) = withContext(Dispatchers.IO) {
        db.upsert(Tables.barangMultiPrice, mapOf("id" to id, "isDeleted" to true, "sync" to 0))
    }

    /**
     * getDouble returns 0 for SQL NULL; wasNull turns that into null, so a missing price stays
     * distinct from a zero price.
     */
    private fun ResultSet.double(col: String) = getDouble(col).takeUnless { wasNull() }

    private fun ResultSet.toBarang() = BarangModel(
        getString("kode"), getString("nama"), getString("jenis"), getString("satuan"),
        double("hpp"), double("harga"), getString("lastModifiedDate")
    )

    private fun ResultSet.toMultiPrice() = BarangMultiPriceModel(
        getString("id"), getString("satuan"), getString("kode"), double("qty"), double("harga"),
        double("hargaGab"), getString("barcode")
    )
}
