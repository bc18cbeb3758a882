package snr.keikopos.models

/** A customer; [point] is the loyalty point balance that sales add to. */
data class CustomerModel(
    val kode: String,
    val nama: String,
    val alamat: String? = null,
    val tlp: String? = null,
    val point: Double? = 0.0
)

data class SupplierModel(
    val kode: String,
    val nama: String,
    val alamat: String? = null,
    val tlp: String? = null
)

/** A card terminal (EDC) that non-cash payments go through. */
data class EDCModel(val kode: String, val nama: String)

/** An expense type that operational expenses are booked under. */
data class BiayaModel(val kode: String, val nama: String)
