package snr.keikopos.models

import kotlinx.serialization.Serializable

/**
 * A sale's head. [total] is the sum of the lines' subTotal (after their discounts), [grandTotal]
 * that less [discAkhir]; [tunai] is the cash kept (tendered less change), [sisa] what is left
 * unpaid (a credit sale to a named customer). [idUser] is the cashier.
 */
data class JualHeadModel(
    val noTrx: String,
    val tanggal: String? = null,
    val customer: String? = null,
    val customerNama: String? = null,
    val idUser: String? = null,
    val lokasi: String? = null,
    val total: Double? = 0.0,
    val discount: Double? = 0.0,
    val discAkhir: Double? = 0.0,
    val grandTotal: Double? = 0.0,
    val tunai: Double? = 0.0,
    val nonTunai: Double? = 0.0,
    val pointPay: Double? = 0.0,
    val kembali: Double? = 0.0,
    val sisa: Double? = 0.0,
    val bank: String? = null,
    val nomorKartu: String? = null,
    val isDeleted: Boolean = false
)

/**
 * A line of a sale: [qty] in base units at [harga] per base unit, sold in unit [satuan] of
 * [konversi] base units; [subTotal] is qty x harga less [subDiscount].
 */
data class JualDetailModel(
    val noTrx: String? = null,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val satuan: String? = null,
    val konversi: Double? = 1.0,
    val qty: Double? = 0.0,
    val harga: Double? = 0.0,
    val subDiscount: Double? = 0.0,
    val subTotal: Double? = 0.0,
    val lokasi: String? = null
)

/** A prepaid PPOB product of the service's price list; [type] is its category (pulsa, data, pln, ...). */
@Serializable
data class MopulPrepaidModel(
    val productCode: String,
    val description: String,
    val type: String,
    val operator: String = "",
    val nominal: Double = 0.0,
    val price: Double = 0.0
)

/** A postpaid PPOB product of the local price list. */
@Serializable
data class MopulPostpaidModel(
    val id: Int,
    val type: String?,
    val code: String,
    val category: String?,
    val nama: String,
    val province: String?,
    val fee: Double?,
    val komisi: Double?,
    val status: String?,
    val upsell: Double?
)
