package snr.keikopos.models

import kotlinx.serialization.Serializable

/** A stock location of the store. */
@Serializable
data class LokasiModel(val kode: String, val nama: String? = null)
