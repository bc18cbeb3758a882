package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

/**
 * Runs deleteCustomer once without launching; cancellation and failures propagate directly.
 */
internal suspend fun CoroutineScope.deleteCustomerOnHapus(deleteCustomer: suspend () -> Unit) {
    deleteCustomer()
}
