package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

class SaveBarangRetry(
    private val saveBarang: suspend () -> Unit
) {
    /**
     * Calls saveBarang once per invocation and suspends until it completes.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        saveBarang()
    }
}
