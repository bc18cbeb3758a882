package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.ToastLevel

// Helpers of the settings screen that show a toast and start the save and delete jobs.
// Members used here but declared elsewhere in the class:
//   private fun setToastLevel(toastLevel: MutableState<ToastLevel>, level: ToastLevel)
class SettingScreen : Screen {

    /**
     * Sets the toast level before launching so the level is already in place when the snackbar
     * appears. The level defaults to Info.
     */
    private fun showToast(scope: CoroutineScope, toastLevel: MutableState<ToastLevel>, snackbarHostState: SnackbarHostState, message: String, level: ToastLevel = ToastLevel.Info) {
        setToastLevel(toastLevel, level)
        // showSnackbar suspends until the snackbar is dismissed or times out. Running it in its
        // own coroutine lets showToast return at once.
        scope.launch {
            snackbarHostState.showSnackbar(message)
        }
    }

    /**
     * Copies the settings form state into one BasicInformationFields and hands it to runSave
     * inside a coroutine on scope. The values are read when the coroutine runs, not when
     * handleSave is called.
     */
    private fun handleSave(
        scope: CoroutineScope,
        screen: SettingScreen,
        isSaving: MutableState<Boolean>,
        operationMode: MutableState<String>,
        localServerIp: MutableState<String>,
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
        scope.launch {
            // Free-text fields such as terminal id, location, theme, printer names and widths are
            // trimmed. Mode, server, device, pole display and upsell strings are passed as typed.
            // Printer trays come from AppConfig, not from the form.
            val fields = BasicInformationFields(
                terminalId = terminalId.value.trim(),
                lokasi = lokasi.value.trim(),
                themeOption = themeOption.value.trim(),
                barcodePrinterName = barcodePrinterName.value.trim(),
                printerName = printerName.value.trim(),
                printerWidth = printerWidth.value.trim(),
                printerAutocut = printerAutocut.value,
                barcodePrinterWidth = barcodePrinterWidth.value.trim(),
                manualPrice = manualPrice.value,
                autoQty = autoQty.value,
                autoDisc = autoDisc.value,
                bukaMalam = bukaMalam.value,
                pointKonversi = pointKonversi.value.trim().toLongOrNull() ?: 0L,
                printerTray = AppConfig.printerTray,
                barcodePrinterTray = AppConfig.barcodePrinterTray,
                cashDrawer = supportCashDrawer.value,
                cashDrawerOpenWithoutPrint = cashDrawerOpenWithoutPrint.value,
                poleDisplay = supportPoleDisplay.value,
                poleDisplayComPort = poleDisplayComPort.value,
                serverEmail = email.value,
                operationMode = operationMode.value,
                localServerIp = localServerIp.value,
                cloudServerUrl = cloudServerUrl.value,
                deviceId = deviceId.value,
                iakState = IAKState(
                    pulsa = pulsaUpsell.value,
                    postpaid = postpaidUpsell.value,
                    pln = plnUpsell.value,
                    etoll = etollUpsell.value,
                    data = dataUpsell.value,
                    game = gameUpsell.value,
                    voucher = voucherUpsell.value,
                    pgn = pgnUpsell.value,
                    emeterai = emeteraiUpsell.value,
                    other = otherUpsell.value
                )
            )

            // The duration argument of showToast is dropped. Only message and level reach
            // screen.showToast, so the snackbar always uses its default duration. isSaving follows
            // whatever runSave reports through onSavingChanged.
            runSave(
                scope = scope,
                fields = fields,
                updateLocalSettingUseCase = screen.updateLocalSettingUseCase,
                authSessionManager = screen.authSessionManager,
                onSavingChanged = { isSaving.value = it },
                showToast = { message, level, duration ->
                    screen.showToast(scope, toastLevel, snackbarHostState, message, level)
                }
            )
        }
    }

    /**
     * Starts runIakDelete in a coroutine on scope. The phone, API key and status message go in as
     * MutableState so the job can write back to them.
     */
    private fun handleDeleteIAK(
        scope: CoroutineScope,
        screen: SettingScreen,
        isIAKSaving: MutableState<Boolean>,
        iakPhone: MutableState<String>,
        iakApiKey: MutableState<String>,
        iakStatusMsg: MutableState<String>
    ) {
        scope.launch {
            runIakDelete(
                screen = screen,
                isIAKSaving = isIAKSaving,
                iakPhone = iakPhone,
                iakApiKey = iakApiKey,
                iakStatusMsg = iakStatusMsg
            )
        }
    }

    /**
     * Starts runIakSave in a coroutine on scope with the credentials, every upsell field and the
     * status message as MutableState.
     */
    private fun handleSaveIAK(
        scope: CoroutineScope,
        screen: SettingScreen,
        isIAKSaving: MutableState<Boolean>,
        iakPhone: MutableState<String>,
        iakApiKey: MutableState<String>,
        pulsaUpsell: MutableState<String>,
        postpaidUpsell: MutableState<String>,
        plnUpsell: MutableState<String>,
        etollUpsell: MutableState<String>,
        dataUpsell: MutableState<String>,
        gameUpsell: MutableState<String>,
        voucherUpsell: MutableState<String>,
        pgnUpsell: MutableState<String>,
        emeteraiUpsell: MutableState<String>,
        otherUpsell: MutableState<String>,
        iakStatusMsg: MutableState<String>
    ) {
        scope.launch {
            runIakSave(
                screen = screen,
                isIAKSaving = isIAKSaving,
                iakPhone = iakPhone,
                iakApiKey = iakApiKey,
                pulsaUpsell = pulsaUpsell,
                postpaidUpsell = postpaidUpsell,
                plnUpsell = plnUpsell,
                etollUpsell = etollUpsell,
                dataUpsell = dataUpsell,
                gameUpsell = gameUpsell,
                voucherUpsell = voucherUpsell,
                pgnUpsell = pgnUpsell,
                emeteraiUpsell = emeteraiUpsell,
                otherUpsell = otherUpsell,
                iakStatusMsg = iakStatusMsg
            )
        }
    }
}
