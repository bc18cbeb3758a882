/*
 * Reads and writes device bindings in the boundedDevice table on the IO dispatcher. A read looks a
 * binding up by device id; a write upserts it with its flags reset.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.BoundedDeviceModel

/** Device bindings in the local database; they reach the server with the sync. */
class BoundedDeviceRepository(private val db: AppDatabase) {
    /**
     * Only rows not deleted count, and when several match, the first row returned is taken. A null
     * deviceType becomes an empty string, and any nonzero isActive reads as true.
     */
    suspend fun getByDeviceId(deviceId: String): BoundedDeviceModel? = withContext(Dispatchers.IO) {
        db.query("SELECT * FROM ${Tables.boundedDevice.name} WHERE deviceId = ? AND isDeleted = 0", deviceId) {
            BoundedDeviceModel(
                it.getString("id"), it.getString("deviceId"), it.getString("terminalId"),
                it.getString("deviceType") ?: "", it.getInt("isActive") != 0, it.getLong("createdAt")
            )
        }.firstOrNull()
    }

    /**
     * Every upsert clears isDeleted and sets sync to 0. Saving a binding therefore also revives a
     * deleted one and queues it for sending.
     */
    suspend fun upsert(device: BoundedDeviceModel) = withContext(Dispatchers.IO) {
        db.upsert(
            Tables.boundedDevice,
            mapOf(
                "id" to device.id, "deviceId" to device.deviceId, "terminalId" to device.terminalId,
                "deviceType" to device.deviceType, "isActive" to device.isActive, "createdAt" to device.createdAt,
                "isDeleted" to false, "sync" to 0
            )
        )
    }
}
