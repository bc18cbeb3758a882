/*
 * Reconciles this device with its stored bounded-device record, found by device ID. An existing
 * record's terminal ID overrides the session and UI state; otherwise a new active record is saved
 * with the session's terminal ID and a sync is requested.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState

import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.getPlatform
import snr.keikopos.models.BoundedDeviceModel
import snr.keikopos.services.BackgroundSyncManager

suspend fun checkDeviceRegistration(sessionManager: SessionManager, terminalIdState: MutableState<String>) {
    val deviceId = sessionManager.deviceId
    // With no device ID there is nothing to look up or register, so session and UI state stay
    // unchanged.
    if (deviceId.isBlank()) return
    
    try {
        val repo = RepositoryHelper.boundedDeviceRepository
        val existing = repo.getByDeviceId(deviceId)
        if (existing != null) {
            // The stored record wins: session "T1" with record "T2" leaves both session and UI
            // state at "T2".
            if (existing.terminalId != sessionManager.terminalId) {
                println("[MainScreen] Terminal ID mismatch! Changing from ${sessionManager.terminalId} to ${existing.terminalId}")
                sessionManager.terminalId = existing.terminalId
                terminalIdState.value = existing.terminalId
            }
        } else {
                // Record ID is "BND-" plus the device ID.
                val newDevice = BoundedDeviceModel(
                    id = "BND-$deviceId",
                    deviceId = deviceId,
                    terminalId = sessionManager.terminalId,
                    deviceType = getPlatform().name,
                    isActive = true,
                    createdAt = System.currentTimeMillis()
                )
                repo.upsert(newDevice)
                
                println("[MainScreen] Registered new device: $deviceId as ${sessionManager.terminalId}")
                
                // Trigger an immediate sync
                BackgroundSyncManager.triggerImmediateSync()
            }
        } catch (e: Exception) {
            // Lookup or upsert failures are only logged, so the caller keeps its current terminal
            // ID.
            println("[MainScreen] Error checking/registering BoundedDevice: ${e.message}")
        }
}
