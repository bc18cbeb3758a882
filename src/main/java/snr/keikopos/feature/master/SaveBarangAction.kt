package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

class SaveBarangAction(
    private val saveBarang: suspend () -> Unit
) {
    /**
     * Calls saveBarang once and suspends until it returns; its exceptions propagate to the caller.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        saveBarang()
    }
}
