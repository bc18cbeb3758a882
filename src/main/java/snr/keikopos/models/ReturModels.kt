package snr.keikopos.models

import kotlinx.serialization.Serializable

/** A sales return: the goods a customer brought back and what was paid back, cash [tunai] and [nonTunai]. */
@Serializable
data class ReturJualHeadModel(
    val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val kodeCustomer: String? = null,
    val namaCustomer: String? = null,
    val nominal: Double? = null,
    val tunai: Double? = null,
    val nonTunai: Double? = null,
    val createdBy: String? = null,
    val isDeleted: Boolean = false
)

/**
 * A line of a sales return: [qty] base units at [harga] each; it was entered as [satuan2], one of
 * which holds [konversi] base units. [total] and [subHarga] are the line's amount.
 */
@Serializable
data class ReturJualModel(
    val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val nomor: Int = 0,
    val kodeBarang: String,
    val namaBarang: String? = null,
    val qty: Double? = null,
    val satuan: String? = null,
    val harga: Double? = null,
    val total: Double? = null,
    val subHarga: Double? = null,
    val kodeLokasi: String? = null,
    val totalHpp: Double? = null,
    val satuan2: String? = null,
    val konversi: Double? = null
)

/**
 * A purchase return to a supplier: [noTrx] is its number, [noTrxRetur] the purchase it refers to
 * (blank when none is named), [idUser] who made it.
 */
@Serializable
data class ReturBeliHeadModel(
    val noTrxRetur: String,
    val idUser: String,
    val noTrx: String = "",
    val tanggal: String? = null,
    val kodeSupplier: String? = null,
    val namaSupplier: String? = null,
    val nominal: Double? = null,
    val tunai: Double? = null,
    val nonTunai: Double? = null,
    val isDeleted: Boolean = false
)

/** A line of a purchase return: [qty] base units at purchase price [harga] each, [subHarga] in all. */
@Serializable
data class ReturBeliModel(
    val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val nomor: Int = 0,
    val kodeBarang: String,
    val namaBarang: String? = null,
    val qty: Double? = null,
    val satuan: String? = null,
    val harga: Double? = null,
    val subHarga: Double? = null,
    val kodeLokasi: String? = null,
    val satuan2: String? = null,
    val konversi: Double? = null
)
