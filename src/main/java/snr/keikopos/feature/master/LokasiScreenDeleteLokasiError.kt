/*
 * Shows the failed delete's exception message in a snackbar, suspending until it is dismissed.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

suspend fun showDeleteLokasiError(snackbarHostState: SnackbarHostState, e: Exception) {
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")
}
