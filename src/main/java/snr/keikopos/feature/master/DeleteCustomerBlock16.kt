package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

/**
 * Runs deleteCustomer once without launching; cancellation and failures propagate directly.
 */
internal suspend fun CoroutineScope.deleteCustomerBlock16(deleteCustomer: suspend () -> Unit) {
    deleteCustomer()
}
