package snr.keikopos.db.entities

import kotlinx.serialization.json.Json

/** A row of users; [sync] is 0 while the row is not uploaded yet. */
data class UserEntity(
    val id: String,
    val userId: String,
    val userName: String,
    val password: String,
    val level: String?,
    val rowVersion: Long,
    val isDeleted: Boolean,
    val sync: Int
)

/** A row of hak_akses: [permissions] holds the granted keys as a JSON array, e.g. ["Penjualan","Editing"]. */
data class HakAksesEntity(
    val id: String,
    val level: String,
    val permissions: String,
    val rowVersion: Long = 0,
    val isDeleted: Boolean = false
) {
    fun hasPermission(key: String): Boolean = key in Json.decodeFromString<List<String>>(permissions)
}

/** False for a null access set. */
fun hasPermission(hak: HakAksesEntity?, key: String): Boolean = hak?.hasPermission(key) ?: false

/** A row of perusahaan, the tenant's company. */
data class PerusahaanEntity(
    val id: String,
    val naPer: String?,
    val npwp: String? = null,
    val deskripsi: String? = null,
    val alamat: String? = null,
    val tlp: String? = null,
    val promo: String? = null,
    val pkp: Boolean = false,
    val ppn: Double = 0.0,
    val poin: Double = 0.0,
    val resetFaktur: String? = null,
    val lgNadIn: String? = null,
    val lgAlamat: String? = null
)

/** A postpaid product of the PPOB price list. */
data class MopulPricelistPostpaidEntity(
    val id: Int,
    val code: String,
    val nama: String,
    val type: String
)
