/*
 * Runs a password-gated reset of settings, driven entirely through the MutableState fields the
 * caller passes in. Because the function writes straight into those states, any Compose UI reading
 * them redraws with the reset values. Control flows in three steps: check the credentials, clear
 * screen.sessionManager and AppSettingService, then copy each value back from the session manager.
 * Authentication problems go to authErrorMessage and leave the dialog open. Reset results go to a
 * snackbar toast and close the dialog.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.shared.repository.UserRepository

// Validates the selected user, then clears session and app settings and reloads the form state.
suspend fun resetSettingsWithAuth(
    userRepository: UserRepository,
    screen: SettingScreen,
    authErrorMessage: MutableState<String?>,
    selectedAuthUser: MutableState<UserEntity?>,
    authPasswordInput: MutableState<String>,
    terminalId: MutableState<String>,
    lokasi: MutableState<String>,
    themeOption: MutableState<String>,
    printerName: MutableState<String>,
    barcodePrinterName: MutableState<String>,
    printerWidth: MutableState<String>,
    printerAutocut: MutableState<Boolean>,
    barcodePrinterWidth: MutableState<String>,
    manualPrice: MutableState<Boolean>,
    autoQty: MutableState<Boolean>,
    autoDisc: MutableState<Boolean>,
    bukaMalam: MutableState<Boolean>,
    pointKonversi: MutableState<String>,
    email: MutableState<String>,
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
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    showAuthDialog: MutableState<Boolean>
) {
    // Clears any earlier error first, so a message from a previous attempt does not stay visible
    // after this one succeeds.
    authErrorMessage.value = null
    try {
        // If no user is selected, this gives an empty name, and the blank check below then skips
        // the repository call entirely.
        val username = selectedAuthUser.value?.userName.orEmpty()
        val user = if (username.isNotBlank()) userRepository.validateUser(
            username,
            authPasswordInput.value
        ) else null
        // A null here covers both a blank selection and a failed validateUser. The early return
        // leaves showAuthDialog true, so the user can retry.
        if (user == null) {
            authErrorMessage.value = "Autentikasi gagal: pengguna atau password salah"
            return
        }

        // This inner try separates reset failures from authentication failures. Its errors become
        // a Danger toast instead of authErrorMessage, and execution still reaches the dialog close
        // below.
        try {
            screen.sessionManager.clear()
            AppSettingService().clearAll()

            // Every field below is read only after this refresh, following the two clear calls.
            screen.sessionManager.refreshLocalData()
            terminalId.value = screen.sessionManager.terminalId
            lokasi.value = screen.sessionManager.lokasi
            themeOption.value = screen.sessionManager.themeOption
            printerName.value = screen.sessionManager.printerName
            barcodePrinterName.value = screen.sessionManager.barcodePrinterName
            printerWidth.value = screen.sessionManager.printerWidth
            printerAutocut.value = screen.sessionManager.printerSupportAutocut
            barcodePrinterWidth.value = screen.sessionManager.barcodePrinterWidth
            manualPrice.value = screen.sessionManager.manualPrice
            autoQty.value = screen.sessionManager.autoQty
            autoDisc.value = screen.sessionManager.autoDisc
            bukaMalam.value = screen.sessionManager.bukaMalam
            // The number is passed through formatInputNumber before it goes into the text field
            // state.
            pointKonversi.value = formatInputNumber(screen.sessionManager.pointKonversi)

            // These three session values are nullable, so orEmpty turns null into an empty string
            // for the text fields.
            email.value = screen.sessionManager.muEmail.orEmpty()
            iakPhone.value = screen.sessionManager.iakPhone.orEmpty()
            iakApiKey.value = screen.sessionManager.iakApiKey.orEmpty()

            pulsaUpsell.value = screen.sessionManager.pulsaUpsell
            postpaidUpsell.value = screen.sessionManager.postpaidUpsell
            plnUpsell.value = screen.sessionManager.plnUpsell
            etollUpsell.value = screen.sessionManager.etollUpsell
            dataUpsell.value = screen.sessionManager.dataUpsell
            gameUpsell.value = screen.sessionManager.gameUpsell
            voucherUpsell.value = screen.sessionManager.voucherUpsell
            pgnUpsell.value = screen.sessionManager.pgnUpsell
            emeteraiUpsell.value = screen.sessionManager.emeteraiUpsell
            otherUpsell.value = screen.sessionManager.otherUpsell

            showToast(
                scope,
                toastLevel,
                snackbarHostState,
                "Pengaturan telah di-reset dan data lokal dihapus.",
                ToastLevel.Success
            )
        } catch (e: Exception) {
            showToast(
                scope,
                toastLevel,
                snackbarHostState,
                "Gagal mereset pengaturan: ${e.message}",
                ToastLevel.Danger
            )
        }
        // This runs after both a successful reset and a caught reset failure. It does not run on
        // the early authentication return or when the outer catch fires.
        showAuthDialog.value = false
    } catch (e: Exception) {
        // This catches exceptions from validateUser, so a repository error shows in the dialog
        // like a wrong password does.
        authErrorMessage.value = "Terjadi error saat autentikasi: ${e.message}"
    }
}
