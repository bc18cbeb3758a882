/*
 * Serializable result of an OTP registration call, where user stays null unless a value is
 * supplied.
 */
package snr.keikopos.services

import kotlinx.serialization.Serializable
import snr.keikopos.models.UsersMasterModel

@Serializable
data class RegisterWithOtpResponse(
    val success: Boolean,
    val message: String,
    val user: UsersMasterModel? = null
)
