/*
 * Reads the local database file and uploads its bytes with the session email through the auth
 * repository, then reports success, failure or an exception as a toast.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.getDatabasePath
import snr.keikopos.db.readFileBytes
import snr.keikopos.global.ToastLevel

// ---- Cloud Migration Actions ----
suspend fun SettingScreen.uploadCloudMigration(
    isUploading: MutableState<Boolean>,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState
) {
    // The flag is set before any work and cleared in finally, so it resets on success, failure or
    // an exception.
    setUploading(isUploading, true)
    try {
        val dbPath = getDatabasePath()
        val dbBytes = readFileBytes(dbPath)

        val authRepo = RepositoryHelper.getAuthRepository()
        // A missing session email is sent as an empty string instead of stopping the upload.
        val email = sessionManager.muEmail ?: ""
        // Upload the local database file through AuthRepository
        val response = authRepo.uploadDatabase(email, dbBytes)

        if (response.success) {
            showToast(scope, toastLevel, snackbarHostState, "Upload Berhasil: ${response.message}", ToastLevel.Success)
        } else {
            showToast(scope, toastLevel, snackbarHostState, "Upload Gagal: ${response.message}", ToastLevel.Danger)
        }
    } catch (e: Exception) {
        // Errors from locating or reading the file, or from uploading it, are caught here. A null
        // exception message shows as "null".
        showToast(scope, toastLevel, snackbarHostState, "Error: ${e.message}", ToastLevel.Danger)
    } finally {
        setUploading(isUploading, false)
    }
}
