package snr.keikopos.models

import kotlinx.serialization.Serializable

/** A type (group) of items. */
@Serializable
data class JenisModel(val kode: String, val nama: String? = null)
