package snr.keikopos.models

import kotlinx.serialization.Serializable

/** An item of the master: its base unit [satuan], purchase price [hpp] and selling price [harga]. */
@Serializable
data class BarangModel(
    val kode: String = "",
    val nama: String? = null,
    val jenis: String? = null,
    val satuan: String? = null,
    val hpp: Double? = null,
    val harga: Double? = null,
    val lastModifiedDate: String? = null,
    /** The item's other units; filled on reading, saved on their own (BarangRepository.saveMultiPrice). */
    val multiPrices: List<BarangMultiPriceModel>? = null
) {
    fun toVModel() = v_BarangModel(kode, nama, jenis, satuan, hpp, harga)
}

/** An item as the lists and finders show it. */
@Serializable
data class v_BarangModel(
    val kode: String,
    val nama: String? = null,
    val jenis: String? = null,
    val satuan: String? = null,
    val hpp: Double? = null,
    val harga: Double? = null
)

/**
 * One more unit of item [kode]: [qty] base units of it sell at [harga] each, [hargaGab] in all.
 * [id] is the item code followed by the unit.
 */
@Serializable
data class BarangMultiPriceModel(
    val id: String,
    val satuan: String? = null,
    val kode: String? = null,
    val qty: Double? = null,
    val harga: Double? = null,
    val hargaGab: Double? = null,
    val barcode: String? = null
)
