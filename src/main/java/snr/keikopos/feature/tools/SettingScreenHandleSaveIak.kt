package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState

// ---- Logic Functions ----

private fun SettingScreen.saveIak(
    isIakSaving: MutableState<Boolean>,
    iakPhone: MutableState<String>, iakApiKey: MutableState<String>,
    pulsaUpsell: MutableState<String>, postpaidUpsell: MutableState<String>,
    plnUpsell: MutableState<String>, etollUpsell: MutableState<String>,
    dataUpsell: MutableState<String>, gameUpsell: MutableState<String>,
    voucherUpsell: MutableState<String>, pgnUpsell: MutableState<String>,
    emeteraiUpsell: MutableState<String>, otherUpsell: MutableState<String>,
    iakStatusMsg: MutableState<String>
) {
    // Each upsell prefers the UI value, falls back to the persisted number, and keeps the persisted text otherwise
    isIakSaving.setValue(true); try { sessionManager.iakPhone = iakPhone.getValue(); sessionManager.iakApiKey = iakApiKey.getValue()
        // Double.toString normalizes the saved text, so UI "2500" is stored as "2500.0". If the UI
        // text does not parse and the stored value is "2500", the result is also "2500.0". When
        // neither parses, the stored text is written back unchanged, including null.
        sessionManager.pulsaUpsell = (pulsaUpsell.getValue().unformatNumber().toDoubleOrNull() ?: sessionManager.pulsaUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.pulsaUpsell
        sessionManager.postpaidUpsell = (postpaidUpsell.getValue().unformatNumber().toDoubleOrNull() ?: sessionManager.postpaidUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.postpaidUpsell
        sessionManager.plnUpsell = (plnUpsell.getValue().unformatNumber().toDoubleOrNull() ?: sessionManager.plnUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.plnUpsell
        sessionManager.etollUpsell = (etollUpsell.getValue().unformatNumber().toDoubleOrNull() ?: sessionManager.etollUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.etollUpsell
        sessionManager.dataUpsell = (dataUpsell.getValue().unformatNumber().toDoubleOrNull() ?: sessionManager.dataUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.dataUpsell
        sessionManager.gameUpsell = (gameUpsell.getValue().unformatNumber().toDoubleOrNull() ?: sessionManager.gameUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.gameUpsell
        sessionManager.voucherUpsell = (voucherUpsell.getValue().unformatNumber().toDoubleOrNull() ?: sessionManager.voucherUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.voucherUpsell
        sessionManager.pgnUpsell = (pgnUpsell.getValue().unformatNumber().toDoubleOrNull() ?: sessionManager.pgnUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.pgnUpsell
        sessionManager.emeteraiUpsell = (emeteraiUpsell.getValue().unformatNumber().toDoubleOrNull() ?: sessionManager.emeteraiUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.emeteraiUpsell
        sessionManager.otherUpsell = (otherUpsell.getValue().unformatNumber().toDoubleOrNull() ?: sessionManager.otherUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.otherUpsell
        // Reached only when every write above succeeded. A throwing write stops the sequence
        // without undoing the earlier writes, so settings can end up partly saved. The saving flag
        // is cleared in finally in both cases.
        iakStatusMsg.setValue("IAK berhasil disimpan.")
    } catch (e: Exception) { iakStatusMsg.setValue("Gagal menyimpan IAK: ${e.message}") } finally { isIakSaving.setValue(false) } }
