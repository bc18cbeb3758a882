package snr.keikopos.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

object BackgroundSyncManager {
    /**
     * SupervisorJob keeps one failed sync coroutine from cancelling the scope and the other sync
     * jobs running in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    
    // Core Sync Service instance
    val syncService = SyncService(null)
    
    // Syncing state of the sync service
    val isSyncing: StateFlow<Boolean> = syncService.isSyncing
    
    private var isStarted = false

    /**
     * Starts the background sync service once.
     */
    fun start() {
        // Repeated start() calls do nothing until stop() clears the flag.
        if (isStarted) return
        isStarted = true
        syncService.startBackgroundSyncAsync()
    }

    /**
     * Stops the background syncer and cancels coroutines.
     */
    fun stop() {
        syncService.stopBackgroundSync()
        // Only the running syncs are cancelled; the scope stays usable for a later start().
        scope.coroutineContext.cancelChildren()
        isStarted = false
    }

    /**
     * Triggers a single pass over pending sync work in background.
     */
    fun triggerImmediateSync() {
        println("[BackgroundSyncManager] Triggering immediate sync...")
        // Runs on Dispatchers.Default, so this returns before the pass finishes and errors stay
        // inside the coroutine.
        scope.launch {
            syncService.processPendingOnce()
        }
    }

    /**
     * Triggers a master data sync in background.
     */
    fun triggerMasterSync() {
        println("[BackgroundSyncManager] Triggering master data sync...")
        scope.launch {
            runMasterSync()
        }
    }

    /**
     * Triggers a forced pull of all master data in background.
     */
    fun forcePullAllMasterData() {
        println("[BackgroundSyncManager] Triggering FORCE master data sync...")
        scope.launch {
            runForcePullAllMasterData()
        }
    }

    suspend fun runMasterSync() = syncService.syncMasterData()

    suspend fun runForcePullAllMasterData() = syncService.forceSyncMasterData()
}
