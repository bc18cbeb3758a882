package snr.sollero.feature.master

import snr.sollero.services.BackgroundSyncManager

/**
 * Only delegates to the shared master sync; nothing here is Biaya-specific.
 */
fun triggerBiayaMasterSync() {
    BackgroundSyncManager.triggerMasterSync()
}
