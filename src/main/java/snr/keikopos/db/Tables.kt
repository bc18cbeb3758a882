package snr.keikopos.db

/**
 * One table: its name, its columns as (name, SQL type) in order, its primary key, and whether the
 * sync engine walks it. A synced table also carries [SYNC_COLUMNS] after its own columns.
 */
class TableDef(
    val name: String,
    val primaryKey: String,
    val synced: Boolean,
    ownColumns: List<Pair<String, String>>
) {
    val columns: List<Pair<String, String>> = if (synced) ownColumns + SYNC_COLUMNS else ownColumns
    val columnNames: List<String> get() = columns.map { it.first }

    val createSql: String
        get() = "CREATE TABLE IF NOT EXISTS $name (" +
            columns.joinToString(", ") { (col, type) -> if (col == primaryKey) "$col $type PRIMARY KEY" else "$col $type" } +
            ")"

    companion object {
        /** rowVersion: server row version; isDeleted: 0/1 soft delete; sync: 0 = not uploaded yet. */
        val SYNC_COLUMNS = listOf(
            "rowVersion" to "INTEGER NOT NULL DEFAULT 0",
            "isDeleted" to "INTEGER NOT NULL DEFAULT 0",
            "sync" to "INTEGER NOT NULL DEFAULT 0"
        )
    }
}

/** Every table of the local database, each declared once. */
object Tables {
    val users = TableDef(
        "users", "id", true,
        listOf("id" to "TEXT", "userId" to "TEXT", "userName" to "TEXT", "password" to "TEXT", "level" to "TEXT")
    )
    val hakAkses = TableDef(
        "hak_akses", "id", true,
        listOf("id" to "TEXT", "level" to "TEXT", "permissions" to "TEXT")
    )
    val perusahaan = TableDef(
        "perusahaan", "id", true,
        listOf(
            "id" to "TEXT", "naPer" to "TEXT", "npwp" to "TEXT", "deskripsi" to "TEXT", "alamat" to "TEXT",
            "tlp" to "TEXT", "promo" to "TEXT", "pkp" to "INTEGER", "ppn" to "REAL", "poin" to "REAL",
            "resetFaktur" to "TEXT", "lgNadIn" to "TEXT", "lgAlamat" to "TEXT"
        )
    )
    val barang = TableDef(
        "barang", "kode", true,
        listOf(
            "kode" to "TEXT", "nama" to "TEXT", "jenis" to "TEXT", "satuan" to "TEXT", "hpp" to "REAL",
            "harga" to "REAL", "lastModifiedDate" to "TEXT"
        )
    )
    /** The other units of an item; id = item code + unit. */
    val barangMultiPrice = TableDef(
        "barang_multi_price", "id", true,
        listOf(
            "id" to "TEXT", "kode" to "TEXT", "satuan" to "TEXT", "qty" to "REAL", "harga" to "REAL",
            "hargaGab" to "REAL", "barcode" to "TEXT"
        )
    )
    val jenis = TableDef("jenis", "kode", true, listOf("kode" to "TEXT", "nama" to "TEXT"))
    val lokasi = TableDef("lokasi", "kode", true, listOf("kode" to "TEXT", "nama" to "TEXT"))

    val customer = TableDef(
        "customer", "kode", true,
        listOf("kode" to "TEXT", "nama" to "TEXT", "alamat" to "TEXT", "tlp" to "TEXT", "point" to "REAL")
    )
    val supplier = TableDef(
        "supplier", "kode", true,
        listOf("kode" to "TEXT", "nama" to "TEXT", "alamat" to "TEXT", "tlp" to "TEXT")
    )
    val edc = TableDef("edc", "kode", true, listOf("kode" to "TEXT", "nama" to "TEXT"))
    val biaya = TableDef("biaya", "kode", true, listOf("kode" to "TEXT", "nama" to "TEXT"))

    private fun trxHead(name: String) = TableDef(name, "noTrx", true, listOf("noTrx" to "TEXT", "tanggal" to "TEXT"))

    private val jualHeadColumns = listOf(
        "noTrx" to "TEXT", "tanggal" to "TEXT", "customer" to "TEXT", "customerNama" to "TEXT", "idUser" to "TEXT",
        "lokasi" to "TEXT", "total" to "REAL", "discount" to "REAL", "discAkhir" to "REAL", "grandTotal" to "REAL",
        "tunai" to "REAL", "nonTunai" to "REAL", "pointPay" to "REAL", "kembali" to "REAL", "sisa" to "REAL",
        "bank" to "TEXT", "nomorKartu" to "TEXT"
    )
    /** A sale's lines; id = noTrx + "-" + line number. */
    private val jualDetailColumns = listOf(
        "id" to "TEXT", "noTrx" to "TEXT", "idx" to "INTEGER", "kodeBarang" to "TEXT", "namaBarang" to "TEXT",
        "satuan" to "TEXT", "konversi" to "REAL", "qty" to "REAL", "harga" to "REAL", "subDiscount" to "REAL",
        "subTotal" to "REAL", "lokasi" to "TEXT"
    )
    val jualHead = TableDef("jual_head", "noTrx", true, jualHeadColumns)
    val jualDetail = TableDef("jual_detail", "id", true, jualDetailColumns)
    /** Sales put on hold at this terminal; they stay here until reopened and are never synced. */
    val jualPendingHead = TableDef("jual_pending_head", "noTrx", false, jualHeadColumns)
    val jualPendingDetail = TableDef("jual_pending_detail", "id", false, jualDetailColumns)
    val beliHead = TableDef(
        "beli_head", "noTrx", true,
        listOf(
            "noTrx" to "TEXT", "tanggal" to "TEXT", "id" to "TEXT", "kodeSupplier" to "TEXT", "namaSupplier" to "TEXT",
            "jthTempo" to "TEXT", "subTotal" to "REAL", "discount" to "REAL", "ppn" to "REAL", "total" to "REAL",
            "bayar" to "REAL", "discAkhir" to "REAL", "tunai" to "REAL", "nonTunai" to "REAL", "sisa" to "REAL",
            "sisaAkhir" to "REAL", "lunas" to "INTEGER", "active" to "INTEGER", "uname" to "TEXT",
            "offlineId" to "TEXT", "userId" to "TEXT"
        )
    )
    /** The lines of a purchase; id = noTrx + "-" + line number. */
    val beliDetail = TableDef(
        "beli_detail", "id", true,
        listOf(
            "id" to "TEXT", "noTrx" to "TEXT", "idx" to "INTEGER", "tglTrans" to "TEXT", "kodeBarang" to "TEXT",
            "namaBarang" to "TEXT", "satuan" to "TEXT", "satuan2" to "TEXT", "hpp" to "REAL", "qty" to "REAL",
            "konversi" to "REAL", "subDiscount" to "REAL", "subTotal" to "REAL", "lokasiKode" to "TEXT"
        )
    )
    val returJualHead = TableDef(
        "retur_jual_head", "noTrx", true,
        listOf(
            "noTrx" to "TEXT", "tanggal" to "TEXT", "id" to "TEXT", "kodeCustomer" to "TEXT", "namaCustomer" to "TEXT",
            "nominal" to "REAL", "tunai" to "REAL", "nonTunai" to "REAL", "createdBy" to "TEXT"
        )
    )
    val returBeliHead = TableDef(
        "retur_beli_head", "noTrx", true,
        listOf(
            "noTrx" to "TEXT", "tanggal" to "TEXT", "noTrxRetur" to "TEXT", "idUser" to "TEXT", "kodeSupplier" to "TEXT",
            "namaSupplier" to "TEXT", "nominal" to "REAL", "tunai" to "REAL", "nonTunai" to "REAL"
        )
    )
    /** The lines of a return, keyed by their own id, joined to the head by noTrx. */
    private fun returDetail(name: String, extra: List<Pair<String, String>>) = TableDef(
        name, "id", true,
        listOf(
            "id" to "TEXT", "noTrx" to "TEXT", "tanggal" to "TEXT", "nomor" to "INTEGER", "kodeBarang" to "TEXT",
            "namaBarang" to "TEXT", "qty" to "REAL", "satuan" to "TEXT", "satuan2" to "TEXT", "konversi" to "REAL",
            "harga" to "REAL", "subHarga" to "REAL", "kodeLokasi" to "TEXT"
        ) + extra
    )
    val returJualDetail = returDetail("retur_jual_detail", listOf("total" to "REAL", "totalHpp" to "REAL"))
    val returBeliDetail = returDetail("retur_beli_detail", emptyList())
    /** Cash book heads: [tunai] + [nonTunai] = jumlah; idUser is the cashier. */
    private fun kasHead(name: String, vararg own: Pair<String, String>) = TableDef(
        name, "noTrx", true,
        listOf("noTrx" to "TEXT", "tanggal" to "TEXT", "idUser" to "TEXT") + own +
            listOf("jumlah" to "REAL", "tunai" to "REAL", "nonTunai" to "REAL", "keterangan" to "TEXT")
    )
    val biayaOperasionalHead = kasHead("biaya_operasional_head", "kodeBiaya" to "TEXT", "namaBiaya" to "TEXT")
    /** A receipt against the credit sale [faktur] (jual_head.noTrx). */
    val piutangHead = kasHead("piutang_head", "kodeCustomer" to "TEXT", "namaCustomer" to "TEXT", "faktur" to "TEXT")
    /** A payment against the purchase [faktur] (beli_head.noTrx). */
    val hutangHead = kasHead("hutang_head", "kodeSupplier" to "TEXT", "namaSupplier" to "TEXT", "faktur" to "TEXT")
    /** One counted item per opname; selisih (counted less system stock, base units) is the adjustment. */
    val stockOpnameHead = TableDef(
        "stock_opname_head", "noTrx", true,
        listOf(
            "noTrx" to "TEXT", "tanggal" to "TEXT", "idUser" to "TEXT", "kodeBarang" to "TEXT", "namaBarang" to "TEXT",
            "satuan" to "TEXT", "lokasi" to "TEXT", "stokSistem" to "REAL", "stokFisik" to "REAL", "selisih" to "REAL",
            "keterangan" to "TEXT"
        )
    )
    val stockUseHead = trxHead("stock_use_head")
    /** Hitung Kas: the cash a cashier counted for a day (setoran); id = tanggal + "-" + idUser. */
    val hitungKas = TableDef(
        "hitung_kas", "id", true,
        listOf("id" to "TEXT", "tanggal" to "TEXT", "idUser" to "TEXT", "setoran" to "REAL")
    )

    val mopulPricelistPostpaid = TableDef(
        "mopul_pricelist_postpaid", "id", false,
        listOf("id" to "INTEGER", "code" to "TEXT", "nama" to "TEXT", "type" to "TEXT")
    )

    val boundedDevice = TableDef(
        "bounded_device", "id", true,
        listOf(
            "id" to "TEXT", "deviceId" to "TEXT", "terminalId" to "TEXT", "deviceType" to "TEXT",
            "isActive" to "INTEGER", "createdAt" to "INTEGER"
        )
    )

    /** The last server row version downloaded, per synced table. */
    val syncState = TableDef("sync_state", "tableName", false, listOf("tableName" to "TEXT", "lastVersion" to "INTEGER"))

    val all: List<TableDef> = listOf(
        users, hakAkses, perusahaan, barang, barangMultiPrice, jenis, lokasi, customer, supplier, edc, biaya,
        jualHead, jualDetail, jualPendingHead, jualPendingDetail, beliHead, beliDetail, returJualHead, returBeliHead, biayaOperasionalHead,
        piutangHead, hutangHead, stockOpnameHead, stockUseHead, hitungKas,
        returJualDetail, returBeliDetail,
        boundedDevice, mopulPricelistPostpaid, syncState
    )

    val synced: List<TableDef> get() = all.filter { it.synced }

    /** The transaction tables whose unsent rows the Pending badge counts. */
    val transactions: List<TableDef> = listOf(
        jualHead, beliHead, returJualHead, returBeliHead, biayaOperasionalHead,
        piutangHead, hutangHead, stockOpnameHead, stockUseHead
    )
}
