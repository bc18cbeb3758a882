/*
 * Serializable success flag plus message for API replies that carry no payload.
 */
package snr.keikopos.services

import kotlinx.serialization.Serializable

@Serializable
data class SimpleApiResponse(val success: Boolean, val message: String)
