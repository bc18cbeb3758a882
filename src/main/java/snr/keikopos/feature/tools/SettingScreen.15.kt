package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.PrinterManager

/**
 * Voyager screen for the settings tabs. Each section only receives state it does not own, so its
 * edits survive switching to another tab and back.
 */
class SettingScreen : Screen {

    // Shows the settings section for the selected tab; unknown tabs show nothing.
    @Composable
    private fun contentWithBackTabContent(
        terminalId: MutableState<String>,
        terminalIdValid: State<Boolean>,
        lokasi: MutableState<String>,
        lokasiList: MutableState<List<String>>,
        themeOption: MutableState<String>,
        operationMode: MutableState<String>,
        localServerIp: MutableState<String>,
        scope: CoroutineScope,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState,
        supportCashDrawer: MutableState<Boolean>,
        supportPoleDisplay: MutableState<Boolean>,
        printerName: MutableState<String>,
        printerManager: PrinterManager,
        bluetoothGranted: State<Boolean>,
        availablePrinters: MutableState<List<String>>,
        printerAutocut: MutableState<Boolean>,
        printerWidth: MutableState<Int>,
        barcodePrinterName: MutableState<String>,
        barcodePrinterWidth: MutableState<Int>,
        cashDrawerOpenWithoutPrint: MutableState<Boolean>,
        poleDisplayComPort: MutableState<String>,
        manualPrice: MutableState<Boolean>,
        autoQty: MutableState<Boolean>,
        autoDisc: MutableState<Boolean>,
        bukaMalam: MutableState<Boolean>,
        pointKonversi: MutableState<String>,
        iakPhone: MutableState<String>,
        iakApiKey: MutableState<String>,
        isIAKLoading: MutableState<Boolean>,
        showApiKey: MutableState<Boolean>,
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
        isIAKSaving: MutableState<Boolean>,
        iakStatusMsg: MutableState<String>,
        tab: String
    ) {
        // Tab keys are matched exactly and case-sensitively. Any other value, including an empty
        // string, leaves the section blank.
        when (tab) {
            "general" -> {
                // Every section sits in a full-width Column, so all tabs share the same outer
                // layout.
                Column(modifier = Modifier.fillMaxWidth()) {
                    GeneralSettings(terminalId, terminalIdValid, lokasi, lokasiList, themeOption)
                }
            }

            "koneksi" -> {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Inside the Column lambda, plain `this` is the ColumnScope, so the qualified
                    // form is needed to pass the screen itself.
                    KoneksiSettings(
                        operationMode,
                        localServerIp,
                        scope,
                        this@SettingScreen,
                        toastLevel,
                        snackbarHostState
                    )
                }
            }

            "alat_kasir" -> {
                Column(modifier = Modifier.fillMaxWidth()) {
                    AlatKasirSettings(
                        supportCashDrawer,
                        supportPoleDisplay,
                        printerName,
                        printerManager,
                        scope,
                        bluetoothGranted,
                        availablePrinters,
                        printerAutocut,
                        printerWidth,
                        barcodePrinterName,
                        barcodePrinterWidth,
                        cashDrawerOpenWithoutPrint,
                        poleDisplayComPort
                    )
                }
            }

            "penjualan" -> {
                Column(modifier = Modifier.fillMaxWidth()) {
                    PenjualanSettings(manualPrice, autoQty, autoDisc, bukaMalam, pointKonversi)
                }
            }

            "iak" -> {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Qualified `this` passes the screen here too, not the ColumnScope.
                    IAKSettings(
                        iakPhone,
                        iakApiKey,
                        isIAKLoading,
                        showApiKey,
                        pulsaUpsell,
                        postpaidUpsell,
                        plnUpsell,
                        etollUpsell,
                        dataUpsell,
                        gameUpsell,
                        voucherUpsell,
                        pgnUpsell,
                        emeteraiUpsell,
                        otherUpsell,
                        scope,
                        isIAKSaving,
                        this@SettingScreen,
                        iakStatusMsg
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * Reading the state during composition makes the caller recompose whenever the selected tab
     * changes.
     */
    private fun contentWithBackSelectedSettingTab(selectedSettingTab: MutableState<String>): String =
        selectedSettingTab.value

    private fun contentWithBackSetSelectedSettingTab(selectedSettingTab: MutableState<String>, tab: String) {
        // No check is made against the known tab keys. An unmatched key triggers a recomposition
        // that renders no section.
        selectedSettingTab.value = tab
    }

    // Snackbar content styled by the current toast level.
    @Composable
    private fun contentWithBackToast(toastLevel: MutableState<ToastLevel>, data: SnackbarData) {
        // The level is read when the snackbar composes, so changing it restyles a snackbar that is
        // already showing.
        CustomToastSnackbar(data, toastLevel.value)
    }
}
