/*
 * Shows a delete error snackbar, suspending until it is dismissed; a null exception message
 * renders as "null".
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

suspend fun showDeleteBiayaError(
    snackbarHostState: SnackbarHostState,
    error: Exception
) {
    snackbarHostState.showSnackbar("Error Delete: ${error.message}")
}
