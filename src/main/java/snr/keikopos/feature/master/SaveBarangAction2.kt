package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope

class SaveBarangAction2(
    private val saveBarang: suspend () -> Unit
) {
    /**
     * Suspends until saveBarang returns; its exceptions propagate to the caller.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        saveBarang()
    }
}
