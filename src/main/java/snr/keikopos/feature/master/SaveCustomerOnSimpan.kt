/*
 * Calls the passed suspending save action once; its exceptions reach the caller.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.saveCustomerOnSimpan(saveCustomer: suspend () -> Unit) {
    saveCustomer()
}
