/*
 * Runs data synchronization against a SyncRepository, one operation at a time. Each sync method
 * takes a single-permit semaphore, returns early in "STAND_ALONE" mode, raises isSyncing, starts
 * SyncTracker, calls the repository, invokes onSyncSuccess and prints a summary. Failures are
 * printed, not rethrown, and isSyncing is cleared in finally. An optional background loop calls
 * processPendingOnce every 30 seconds until stopped.
 */
package snr.keikopos.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.shared.repository.SyncRepository
import snr.keikopos.shared.repository.SyncTracker

/**
 * onSyncSuccess runs while the permit is held, and the semaphore is not reentrant, so a callback
 * that calls any sync method here would suspend forever.
 */
class SyncService(
    private var _syncRepository: SyncRepository? = null,
    var onSyncSuccess: (suspend () -> Unit)? = null
) {
    /**
     * A single permit makes concurrent callers wait their turn rather than skipping, so runs never
     * overlap.
     */
    private val syncLock = Semaphore(1)
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()
    
    /**
     * Resolved on every access, so when no repository was passed in, the current RepositoryHelper
     * value is used.
     */
    private val syncRepository: SyncRepository
        get() = _syncRepository ?: RepositoryHelper.syncRepository

    /**
     * SupervisorJob keeps one failed child from cancelling the scope and its other jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var backgroundJob: Job? = null

    suspend fun startBackgroundSync() {
        // Guards against a second loop; stopBackgroundSync clears the field so the loop can be
        // started again.
        if (backgroundJob != null) return
        backgroundJob = scope.launch {
            while (isActive) {
                try {
                    processPendingOnce()
                } catch (e: Exception) {
                    println("SyncService loop error: ${e.message}")
                }
                // The 30 second wait starts after each pass ends, so a slow sync lengthens the
                // interval instead of overlapping it.
                delay(30000)
            }
        }
    }

    fun startBackgroundSyncAsync() {
        // Lets non-suspending callers start the loop on the service scope.
        scope.launch { startBackgroundSync() }
    }

    fun stopBackgroundSync() {
        backgroundJob?.cancel()
        backgroundJob = null
    }

    suspend fun processPendingOnce() {
        syncLock.withPermit {
            // Cek Mode Sesi
            val mode = SessionManager.getInstance().operationMode
            // Returning here leaves isSyncing untouched and releases the permit.
            if (mode == "STAND_ALONE") return@withPermit

            _isSyncing.value = true
            try {
                SyncTracker.startTracking()
                
                // Hitung transaksi sebelum sync
                val beforeCount = syncRepository.getAllUnsyncedTransactions().size
                
                // Sync semua data
                syncRepository.syncAll()
                
                // Hitung transaksi setelah sync
                val afterCount = syncRepository.getAllUnsyncedTransactions().size
                
                // This is a net change: 5 unsynced before and 2 after gives 3, but transactions
                // recorded during the sync can make it smaller or negative.
                val finalSynced = beforeCount - afterCount

                // Reached only if syncAll did not throw; an exception from the callback itself is
                // logged as a failed sync.
                onSyncSuccess?.invoke()
                
                // Log hanya summary, bukan detail
                println("[SyncSummary] Transactions: $finalSynced. ${SyncTracker.getSummary()}")
            } catch (e: Exception) {
                println("[SyncService] Full sync failed: ${e.message}")
            } finally {
                // Runs on success, failure and cancellation, so the flag cannot stay stuck at
                // true.
                _isSyncing.value = false
            }
        }
    }

    /**
     * Sync Master Data: upload data yang belum tersinkron, lalu download delta
     */
    suspend fun syncMasterData() {
        // Uploads pending local data first and downloads deltas only after the upload returns
        // without throwing.
        syncLock.withPermit {
            val mode = SessionManager.getInstance().operationMode
            if (mode == "STAND_ALONE") return@withPermit

            _isSyncing.value = true
            try {
                SyncTracker.startTracking()
                
                // Upload data yang belum tersinkron
                syncRepository.uploadAllUnsynced()
                
                // Download delta
                syncRepository.downloadAllDeltas()
                
                onSyncSuccess?.invoke()
                // Log hanya summary
                println("[SyncSummary] Master Data sync: ${SyncTracker.getSummary()}")
            } catch (e: Exception) {
                println("[SyncService] Master Data sync failed: ${e.message}")
            } finally {
                _isSyncing.value = false
            }
        }
    }

    /**
     * FORCE download seluruh master data
     */
    suspend fun forceSyncMasterData() {
        syncLock.withPermit {
            val mode = SessionManager.getInstance().operationMode
            if (mode == "STAND_ALONE") return@withPermit

            _isSyncing.value = true
            try {
                SyncTracker.startTracking()
                // Downloads all master data rather than deltas.
                syncRepository.forceDownloadAllMasterData()
                onSyncSuccess?.invoke()
                println("[SyncSummary] FORCE Master Data: ${SyncTracker.getSummary()}")
            } catch (e: Exception) {
                println("[SyncService] FORCE Master Data download failed: ${e.message}")
            } finally {
                _isSyncing.value = false
            }
        }
    }

    /**
     * Upload data yang belum terkirim dan hitung transaksi yang berhasil terkirim
     */
    suspend fun syncTransactions() {
        syncLock.withPermit {
            val mode = SessionManager.getInstance().operationMode
            if (mode == "STAND_ALONE") return@withPermit

            _isSyncing.value = true
            try {
                SyncTracker.startTracking()
                
                // Same before/after count as processPendingOnce, but only the upload step runs
                // between the two counts.
                val beforeCount = syncRepository.getAllUnsyncedTransactions().size
                // Upload data yang pending
                syncRepository.uploadAllUnsynced()
                val afterCount = syncRepository.getAllUnsyncedTransactions().size
                
                val finalSynced = beforeCount - afterCount
                onSyncSuccess?.invoke()
                println("[SyncSummary] Transactions upload: $finalSynced. ${SyncTracker.getSummary()}")
            } catch (e: Exception) {
                println("[SyncService] Transactions upload failed: ${e.message}")
            } finally {
                _isSyncing.value = false
            }
        }
    }

    suspend fun trySyncSingleTransaction(tx: Any): Boolean {
        // Runs a full pending pass, first waiting for any sync in progress to release the permit.
        processPendingOnce()
        return true
    }
}
