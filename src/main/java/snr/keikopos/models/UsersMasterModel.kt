package snr.keikopos.models

import kotlinx.serialization.Serializable

/** The master (tenant) account: [type] is its plan (small, medium, enterprise), [expired] the plan's end. */
@Serializable
data class UsersMasterModel(
    val uid: String,
    val type: String? = null,
    val nama: String? = null,
    val expired: String? = null,
    val registered: String? = null
)

/** Answer to a master sign-in: [user] is null when it was refused, [message] then says why. */
@Serializable
data class LoginMasterResponse(
    val user: UsersMasterModel? = null,
    val message: String? = null,
    val token: String? = null
)

@Serializable
data class LoginMasterRequest(val email: String, val password: String)

/** Asks for a one-time code sent for [purpose]: [PURPOSE_REGISTER] or [PURPOSE_RESET]. */
@Serializable
data class OtpRequest(val email: String, val purpose: String) {
    companion object {
        const val PURPOSE_REGISTER = "register"
        const val PURPOSE_RESET = "reset"
    }
}

@Serializable
data class RegisterWithOtpRequest(val nama: String, val email: String, val password: String, val otp: String)

@Serializable
data class ResetPasswordRequest(val email: String, val otp: String, val newPassword: String)
