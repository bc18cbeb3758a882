/*
 * Shows a fixed upgrade message in the snackbar host; showSnackbar suspends until that snackbar is
 * dismissed or times out.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

class ShowUpgradeSnackbar(
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar("Silakan hubungi sales atau kunjungi situs untuk melakukan upgrade")
    }
}
