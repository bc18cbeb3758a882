package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.StockOpnameModel

/** Stock counts; each one not deleted adjusts the stock by its selisih. */
class StockOpnameRepository(db: AppDatabase) :
    TrxTableRepository<StockOpnameModel>(db, Tables.stockOpnameHead, listOf("kodeBarang", "namaBarang", "lokasi", "keterangan")) {

    /**
     * The stock movements, in base units signed by direction: each query takes (item code, location)
     * and gives one quantity per row. Lines of deleted transactions and replaced lines do not count.
     * A purchase return takes stock out, a sales return puts it back; other movements (stock use)
     * join the stock by adding their query here.
     */
    private val movements = listOf(
        "SELECT d.qty AS q FROM ${Tables.beliDetail.name} d JOIN ${Tables.beliHead.name} h ON h.noTrx = d.noTrx " +
            "WHERE d.kodeBarang = ? AND d.lokasiKode = ? AND d.isDeleted = 0 AND h.isDeleted = 0",
        "SELECT -d.qty AS q FROM ${Tables.jualDetail.name} d JOIN ${Tables.jualHead.name} h ON h.noTrx = d.noTrx " +
            "WHERE d.kodeBarang = ? AND d.lokasi = ? AND d.isDeleted = 0 AND h.isDeleted = 0",
        "SELECT -d.qty AS q FROM ${Tables.returBeliDetail.name} d JOIN ${Tables.returBeliHead.name} h ON h.noTrx = d.noTrx " +
            "WHERE d.kodeBarang = ? AND d.kodeLokasi = ? AND d.isDeleted = 0 AND h.isDeleted = 0",
        "SELECT d.qty AS q FROM ${Tables.returJualDetail.name} d JOIN ${Tables.returJualHead.name} h ON h.noTrx = d.noTrx " +
            "WHERE d.kodeBarang = ? AND d.kodeLokasi = ? AND d.isDeleted = 0 AND h.isDeleted = 0",
        "SELECT selisih AS q FROM ${table.name} WHERE kodeBarang = ? AND lokasi = ? AND isDeleted = 0"
    )

    /** The stock of item [kode] at [lokasi] that the saved transactions give, in base units. */
    suspend fun getStokSistem(kode: String, lokasi: String): Double = withContext(Dispatchers.IO) {
        db.query(
            "SELECT IFNULL(SUM(q), 0) FROM (${movements.joinToString(" UNION ALL ")})",
            *Array(movements.size * 2) { if (it % 2 == 0) kode else lokasi }
        ) { it.getDouble(1) }.single()
    }

    override fun ResultSet.toModel() = StockOpnameModel(
        getString("noTrx"), getString("tanggal"), getString("idUser"), getString("kodeBarang") ?: "", getString("namaBarang"),
        getString("satuan"), getString("lokasi") ?: "", getDouble("stokSistem"), getDouble("stokFisik"), getDouble("selisih"),
        getString("keterangan") ?: "", deleted()
    )

    override fun StockOpnameModel.toRow() = mapOf(
        "noTrx" to noTrx, "tanggal" to tanggal, "idUser" to idUser, "kodeBarang" to kodeBarang, "namaBarang" to namaBarang,
        "satuan" to satuan, "lokasi" to lokasi, "stokSistem" to stokSistem, "stokFisik" to stokFisik, "selisih" to selisih,
        "keterangan" to keterangan
    )
}
