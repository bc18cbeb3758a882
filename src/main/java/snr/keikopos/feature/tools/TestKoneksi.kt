/*
 * Runs a server connection test and reports each stage through showToast on the given snackbar.
 * The base URL comes from operationMode: LOCAL_LAN builds an address from localServerIp on port
 * 8080, CLOUD_VPS uses BaseUrl.BASE_URL, and any other mode yields a blank URL that ends the test
 * with an Info toast. Otherwise a progress toast is shown before the isConnected call, whose
 * result selects a Success or Danger toast.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BaseUrl

/**
 * scope, toastLevel and snackbarHostState are only passed through to showToast.
 */
internal suspend fun testKoneksi(
    operationMode: MutableState<String>,
    localServerIp: MutableState<String>,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState
) {
        try {
                val mode = operationMode.value
                val baseUrl = if (mode == "LOCAL_LAN") "http://${localServerIp.value}:8080" else {
                    if (mode == "CLOUD_VPS")
                                    BaseUrl.BASE_URL
                            else ""
                }

                // Any mode other than the two above reaches this branch, not only STAND_ALONE, and
                // it returns without a network call.
                if (baseUrl.isBlank()) {
                        showToast(
                                        scope,
                                        toastLevel,
                                        snackbarHostState,
                                        "Mode STAND_ALONE tidak memerlukan koneksi server",
                                        ToastLevel.Info
                        )
                        return
                }

                // This progress toast is shown before isConnected suspends, so it appears while
                // the check is still running.
                showToast(
                                scope,
                                toastLevel,
                                snackbarHostState,
                                "Mencoba koneksi ke $baseUrl...",
                                ToastLevel.Info
                )

                // The server's ping route answers, or the check reports a failure
                if (isConnected(baseUrl)) showToast(
                                scope,
                                toastLevel,
                                snackbarHostState,
                                "Koneksi OK",
                                ToastLevel.Success
                ) else showToast(
                                scope,
                                toastLevel,
                                snackbarHostState,
                                "Koneksi Gagal: server tidak menjawab di $baseUrl",
                                ToastLevel.Danger
                )
        } catch (e: CancellationException) {
                // A cancelled check (the screen left) reports nothing and stays cancelled.
                throw e
        } catch (e: Exception) {
                // Any other exception shows its message in a Danger toast instead of reaching the
                // caller.
                showToast(
                                scope,
                                toastLevel,
                                snackbarHostState,
                                "Koneksi Gagal: ${e.message}",
                                ToastLevel.Danger
                )
        }
    }
