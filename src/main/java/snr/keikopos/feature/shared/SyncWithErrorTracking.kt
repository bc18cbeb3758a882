package snr.keikopos.feature.shared

/**
 * Runs [syncAction] after a local save; [onSuccess] follows when it went through. A failure (no
 * server, no network) is logged under [errorTag] and goes no further: the rows stay unsent and the
 * next sync takes them.
 */
suspend fun syncWithErrorTracking(syncAction: suspend () -> Unit, onSuccess: () -> Unit, errorTag: String) {
    try {
        syncAction()
        onSuccess()
    } catch (e: Exception) {
        println("[$errorTag] sync gagal: ${e.message}")
    }
}
