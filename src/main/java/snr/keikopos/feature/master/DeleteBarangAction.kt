/*
 * Awaits the deleteBarang callback once, letting its exceptions reach the caller.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

class DeleteBarangAction(
    private val deleteBarang: suspend () -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        deleteBarang()
    }
}
