/*
 * Identical to the post-delete trigger, called on the save path instead.
 */
package snr.keikopos.feature.master

import snr.keikopos.services.BackgroundSyncManager

suspend fun triggerMasterSyncAfterSave() { BackgroundSyncManager.triggerMasterSync() }
