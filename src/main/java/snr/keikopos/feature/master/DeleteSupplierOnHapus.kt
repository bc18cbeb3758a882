package snr.keikopos.feature.master

/**
 * Callable only from a coroutine; any exception from deleteSupplier reaches the caller unchanged.
 */
internal suspend fun deleteSupplierOnHapus(deleteSupplier: suspend () -> Unit) {
    deleteSupplier()
}
