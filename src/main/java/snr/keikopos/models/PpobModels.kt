package snr.keikopos.models

import kotlinx.serialization.Serializable

/** A call to the PPOB service, signed with md5(username + api key + a per-call value). */
@Serializable
data class PpobRequest(
    val username: String,
    val sign: String,
    val commands: String? = null,
    val refId: String? = null,
    val customerId: String? = null,
    val productCode: String? = null,
    val trId: Long? = null
)

/** The service's answer: rc "00" is done, "39" is still in process, any other code is a refusal. */
@Serializable
data class PpobData(
    val rc: String = "",
    val message: String = "",
    val balance: Double? = null,
    val refId: String? = null,
    val trId: Long? = null,
    val status: String? = null,
    val customerId: String? = null,
    val customerName: String? = null,
    val productCode: String? = null,
    val period: String? = null,
    val nominal: Double? = null,
    val admin: Double? = null,
    val price: Double? = null,
    val sn: String? = null,
    val date: String? = null,
    val pricelist: List<MopulPrepaidModel>? = null,
    val pasca: List<MopulPostpaidModel>? = null
)

@Serializable
data class PpobResponse(val data: PpobData)
