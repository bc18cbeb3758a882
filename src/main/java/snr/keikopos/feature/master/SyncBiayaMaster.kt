/*
 * Forwards to the background sync manager's master sync trigger, returning nothing.
 */
package snr.keikopos.feature.master

import snr.keikopos.services.BackgroundSyncManager

fun triggerBiayaMasterSync() {
    BackgroundSyncManager.triggerMasterSync()
}
