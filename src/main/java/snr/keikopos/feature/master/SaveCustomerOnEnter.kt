/*
 * Calls the passed suspending save action once; its exceptions reach the caller.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.saveCustomerOnEnter(saveCustomer: suspend () -> Unit) {
    saveCustomer()
}
