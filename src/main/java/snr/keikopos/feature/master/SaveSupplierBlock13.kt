package snr.keikopos.feature.master

/**
 * Callable only from a coroutine; any exception from saveSupplier reaches the caller unchanged.
 */
private suspend fun saveSupplierBlock13(saveSupplier: suspend () -> Unit) {
    saveSupplier()
}
