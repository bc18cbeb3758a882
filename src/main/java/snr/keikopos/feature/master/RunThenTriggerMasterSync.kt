package snr.keikopos.feature.master

import snr.keikopos.services.BackgroundSyncManager

/**
 * Reloads the screen data through the supplied callback, then triggers a
 * background master-data sync.
 */
internal suspend inline fun runThenTriggerMasterSync(
    crossinline loadData: suspend () -> Unit
) {
    loadData()
    // Runs only after loadData completes. If loadData throws, the sync is skipped.
    BackgroundSyncManager.triggerMasterSync()
}
