/*
 * Serializable models for users, the company profile and access sets, plus a mapper from an access
 * set to its HakAksesEntity. Defaults on the optional fields let deserialization accept records
 * that omit them.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.HakAksesEntity

@Serializable
data class UsersModel(
    val id: String,
    val userId: String,
    val userName: String,
    val password: String = "",
    val level: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Boolean = false
)

@Serializable
data class PerusahaanModel(
    val id: String,
    val naPer: String,
    val npwp: String? = null,
    val deskripsi: String? = null,
    val alamat: String? = null,
    val tlp: String? = null,
    val promo: String? = null,
    val pkp: Boolean = false,
    val ppnVal: Double? = null,
    val resetFaktur: String? = null
)

/** An access set: [permissions] holds the granted keys as a JSON array of strings. */
@Serializable
data class HakAksesModel(
    val id: String,
    val level: String,
    val permissions: String,
    val rowVersion: Long = 0,
    val isDeleted: Boolean = false
)

/**
 * Copies every field one to one; permissions stays the raw JSON string.
 */
fun HakAksesModel.toEntity() = HakAksesEntity(
    id = id,
    level = level,
    permissions = permissions,
    rowVersion = rowVersion,
    isDeleted = isDeleted
)
