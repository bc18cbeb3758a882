/*
 * Saves the settings form: in LOCAL_LAN mode it first checks that the local server answers, and it
 * writes nothing if the IP is blank or the server is unreachable. Otherwise it copies each form
 * state into sessionManager, resets the repository switcher, moves the saved terminal id onto this
 * device's binding, triggers a sync, and then stores the upsell values. The isSaving flag brackets
 * the whole call, and every outcome, including a thrown exception, is reported through showToast.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BackgroundSyncManager

/**
 * Suspends for up to five seconds during the LOCAL_LAN check, so it must be called from a
 * coroutine. Each parameter is read through .value at the moment of saving.
 */
internal suspend fun handleSave(
    settingScreen: SettingScreen,
    isSaving: MutableState<Boolean>,
    operationMode: MutableState<String>,
    localServerIp: MutableState<String>,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    terminalId: MutableState<String>,
    lokasi: MutableState<String>,
    themeOption: MutableState<String>,
    barcodePrinterName: MutableState<String>,
    printerName: MutableState<String>,
    printerWidth: MutableState<String>,
    printerAutocut: MutableState<Boolean>,
    barcodePrinterWidth: MutableState<String>,
    manualPrice: MutableState<Boolean>,
    autoQty: MutableState<Boolean>,
    autoDisc: MutableState<Boolean>,
    bukaMalam: MutableState<Boolean>,
    pointKonversi: MutableState<String>,
    supportCashDrawer: MutableState<Boolean>,
    cashDrawerOpenWithoutPrint: MutableState<Boolean>,
    supportPoleDisplay: MutableState<Boolean>,
    poleDisplayComPort: MutableState<String>,
    email: MutableState<String>,
    cloudServerUrl: MutableState<String>,
    deviceId: MutableState<String>,
    pulsaUpsell: MutableState<String>,
    postpaidUpsell: MutableState<String>,
    plnUpsell: MutableState<String>,
    etollUpsell: MutableState<String>,
    dataUpsell: MutableState<String>,
    gameUpsell: MutableState<String>,
    voucherUpsell: MutableState<String>,
    pgnUpsell: MutableState<String>,
    emeteraiUpsell: MutableState<String>,
    otherUpsell: MutableState<String>
) {
    // This is set before the try so that the finally block clears it on every exit, including the
    // early returns after a failed validation.
    isSaving.value = true
    try {
        val currentOperationMode = operationMode.value

        // Only LOCAL_LAN is validated, so for any other mode the cloud URL and the other fields
        // are saved without a connectivity check.
        if (currentOperationMode == "LOCAL_LAN") {
            val ip = localServerIp.value
            if (ip.isBlank()) {
                showToast(
                    scope,
                    toastLevel,
                    snackbarHostState,
                    "IP Server Lokal tidak boleh kosong untuk mode LOCAL_LAN",
                    ToastLevel.Danger
                )
                return
            }

            val url = "http://$ip:8080"
            showToast(
                scope,
                toastLevel,
                snackbarHostState,
                "Mengecek koneksi ke $url...",
                ToastLevel.Info
            )

            // A timed-out check counts as not connected
            val isConnected = withTimeoutOrNull(5000L) {
                // Runs the check on the IO dispatcher so the blocking network call stays off the
                // caller's dispatcher.
                withContext(Dispatchers.IO) {
                    isConnected(url)
                }
            } ?: false
            if (!isConnected) {
                showToast(
                    scope,
                    toastLevel,
                    snackbarHostState,
                    "Gagal terhubung ke $url. Pengaturan tidak disimpan.",
                    ToastLevel.Danger
                )
                return
            }
        }

        // From here each field is written one at a time, so an exception partway through leaves
        // the earlier fields already saved.
        settingScreen.sessionManager.terminalId = terminalId.value
        settingScreen.sessionManager.lokasi = lokasi.value
        settingScreen.sessionManager.themeOption = themeOption.value
        settingScreen.sessionManager.barcodePrinterName = barcodePrinterName.value
        settingScreen.sessionManager.printerName = printerName.value
        settingScreen.sessionManager.printerWidth = printerWidth.value
        settingScreen.sessionManager.printerSupportAutocut = printerAutocut.value
        settingScreen.sessionManager.barcodePrinterWidth = barcodePrinterWidth.value
        settingScreen.sessionManager.manualPrice = manualPrice.value
        settingScreen.sessionManager.autoQty = autoQty.value
        settingScreen.sessionManager.autoDisc = autoDisc.value
        settingScreen.sessionManager.bukaMalam = bukaMalam.value
        settingScreen.sessionManager.pointKonversi =
            pointKonversi.value.unformatNumber().toDoubleOrNull() ?: 0.0
        settingScreen.sessionManager.supportCashDrawer = supportCashDrawer.value
        settingScreen.sessionManager.cashDrawerOpenWithoutPrint = cashDrawerOpenWithoutPrint.value
        settingScreen.sessionManager.supportPoleDisplay = supportPoleDisplay.value
        settingScreen.sessionManager.poleDisplayComPort = poleDisplayComPort.value
        settingScreen.sessionManager.muEmail = email.value
        // The mode and the local IP are stored whatever the mode is, so a later switch back to
        // LOCAL_LAN starts from the last entered IP.
        settingScreen.sessionManager.operationMode = operationMode.value
        settingScreen.sessionManager.localServerIp = localServerIp.value
        settingScreen.sessionManager.cloudServerUrl = cloudServerUrl.value
        settingScreen.sessionManager.deviceId = deviceId.value
        // Called only after the mode, IP, cloud URL and device id have been written, and before
        // the device repository is used.
        RepositoryHelper.resetSwitcher()
        // This device's binding takes the saved terminal id: the device check reads it, and it wins;
        // the sync takes it to the server's device route at once.
        RepositoryHelper.boundedDeviceRepository.run {
            // If no binding exists for the current device id, nothing is written. When a binding
            // exists, copy keeps every other field and changes only terminalId.
            getByDeviceId(deviceId.value)?.let { upsert(it.copy(terminalId = terminalId.value)) }
        }
        // The sync is triggered before the upsell fields below are written.
        BackgroundSyncManager.triggerImmediateSync()

        // The upsell values are stored as the strings returned by unformatNumber and are not
        // converted to numbers, unlike pointKonversi.
        settingScreen.sessionManager.pulsaUpsell = pulsaUpsell.value.unformatNumber()
        settingScreen.sessionManager.postpaidUpsell = postpaidUpsell.value.unformatNumber()
        settingScreen.sessionManager.plnUpsell = plnUpsell.value.unformatNumber()
        settingScreen.sessionManager.etollUpsell = etollUpsell.value.unformatNumber()
        settingScreen.sessionManager.dataUpsell = dataUpsell.value.unformatNumber()
        settingScreen.sessionManager.gameUpsell = gameUpsell.value.unformatNumber()
        settingScreen.sessionManager.voucherUpsell = voucherUpsell.value.unformatNumber()
        settingScreen.sessionManager.pgnUpsell = pgnUpsell.value.unformatNumber()
        settingScreen.sessionManager.emeteraiUpsell = emeteraiUpsell.value.unformatNumber()
        settingScreen.sessionManager.otherUpsell = otherUpsell.value.unformatNumber()

        showToast(
            scope,
            toastLevel,
            snackbarHostState,
            "Pengaturan berhasil disimpan.",
            ToastLevel.Success
        )
    } catch (e: Exception) {
        // When the exception has no message, the string template inserts the text "null".
        showToast(
            scope,
            toastLevel,
            snackbarHostState,
            "Gagal menyimpan pengaturan: ${e.message}",
            ToastLevel.Danger
        )
    } finally {
        isSaving.value = false
    }
}
