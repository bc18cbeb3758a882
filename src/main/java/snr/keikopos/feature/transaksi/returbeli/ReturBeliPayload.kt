/*
 * Serializable bundle of one return header with its detail rows, encoded as one object.
 */
package snr.keikopos.feature.transaksi.returbeli

import kotlinx.serialization.Serializable
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturBeliModel

@Serializable
data class ReturBeliPayload(
    val head: ReturBeliHeadModel,
    val details: List<ReturBeliModel>
)
