/*
 * Clears the IAK phone and API key from both the screen's state holders and screen.sessionManager,
 * blanks every upsell field there, and reports the outcome in iakStatusMsg. isIakSaving is set to
 * true for the duration and reset in finally, on success or failure.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState

internal fun deleteIakSettings(
    screen: SettingScreen,
    isIakSaving: MutableState<Boolean>,
    iakPhone: MutableState<String>,
    iakApiKey: MutableState<String>,
    iakStatusMsg: MutableState<String>
) {
        isIakSaving.value = true
        try {
                iakPhone.value = ""
                iakApiKey.value = ""
                // The credentials are set to null here, whereas the ten upsell fields below are
                // set to empty strings.
                screen.sessionManager.iakPhone = null
                screen.sessionManager.iakApiKey = null
                screen.sessionManager.pulsaUpsell = ""
                screen.sessionManager.postpaidUpsell = ""
                screen.sessionManager.plnUpsell = ""
                screen.sessionManager.etollUpsell = ""
                screen.sessionManager.dataUpsell = ""
                screen.sessionManager.gameUpsell = ""
                screen.sessionManager.voucherUpsell = ""
                screen.sessionManager.pgnUpsell = ""
                screen.sessionManager.emeteraiUpsell = ""
                screen.sessionManager.otherUpsell = ""
                iakStatusMsg.value = "IAK berhasil dihapus."
        } catch (e: Exception) {
                iakStatusMsg.value = "Gagal menghapus IAK: ${e.message}"
        } finally {
                isIakSaving.value = false
    }
}
