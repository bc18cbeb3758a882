/*
 * Calls the passed suspending save action once; its exceptions reach the caller.
 */
package snr.keikopos.feature.master

internal suspend fun saveSupplierOnEnter(saveSupplier: suspend () -> Unit) {
    saveSupplier()
}
