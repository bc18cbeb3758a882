package snr.keikopos.models

import kotlinx.serialization.Serializable

/** Binds a device (its generated id) to the terminal id it sells under. */
@Serializable
data class BoundedDeviceModel(
    val id: String,
    val deviceId: String,
    val terminalId: String,
    val deviceType: String = "",
    val isActive: Boolean = true,
    val createdAt: Long = 0
)
