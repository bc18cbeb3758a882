package snr.keikopos.services

/**
 * Carries only a success flag and message, with no payload.
 */
data class SimpleApiResponse(val success: Boolean, val message: String)
