package snr.keikopos.models

/**
 * A purchase head. [total] is the sum of the lines (each net of its discount), [discount] the sum of
 * the line discounts, [discAkhir] the closing discount; [sisa] is what is still owed, due on [jthTempo].
 */
data class BeliHeadModel(
    val id: String = "",
    val noTrx: String? = null,
    val tanggal: String? = null,
    val kodeSupplier: String? = null,
    val namaSupplier: String? = null,
    val jthTempo: String? = null,
    val subTotal: Double? = null,
    val discount: Double? = null,
    val ppn: Double? = null,
    val total: Double? = null,
    val bayar: Double? = null,
    val discAkhir: Double? = null,
    val tunai: Double? = null,
    val nonTunai: Double? = null,
    val sisa: Double? = null,
    val sisaAkhir: Double? = null,
    val lunas: Boolean? = null,
    val active: Boolean = true,
    val isDeleted: Boolean = false,
    val uname: String? = null,
    val offlineId: String? = null,
    val userId: String? = null
)

/**
 * A purchase line: [qty] in base units at [hpp] per base unit; [satuan2] is the unit bought, of
 * [konversi] base units each. [subTotal] is net of [subDiscount].
 */
data class BeliDetailModel(
    val id: String = "",
    val noTrx: String? = null,
    val idx: Int = 0,
    val tglTrans: String? = null,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val satuan: String? = null,
    val satuan2: String? = null,
    val hpp: Double? = null,
    val qty: Double? = null,
    val konversi: Double? = null,
    val subDiscount: Double? = null,
    val subTotal: Double? = null,
    val lokasiKode: String? = null
)
