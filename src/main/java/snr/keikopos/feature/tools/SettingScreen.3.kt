package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Alignment
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.RotateLeft
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.animation.Crossfade
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.hardware.PrinterManager
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.theme.orangeMaterial

class SettingScreen : Screen {

    /**
     * Lays out the tabbed settings form with a Simpan/Batal/Reset action row and a snackbar
     * overlay. Every field arrives as hoisted state, so switching tabs or recomposing never loses
     * edits; this function only owns which tab is selected.
     */
    @Composable
    private fun settingsScreenContent(scroll: ScrollState, snackbarHostState: SnackbarHostState, terminalId: MutableState<String>, terminalIdValid: State<Boolean>, lokasi: MutableState<String>, lokasiList: MutableState<List<String>>, themeOption: MutableState<String>, operationMode: MutableState<String>, localServerIp: MutableState<String>, scope: CoroutineScope, settingScreen: SettingScreen, toastLevel: MutableState<String>, supportCashDrawer: MutableState<Boolean>, supportPoleDisplay: MutableState<Boolean>, printerName: MutableState<String>, printerManager: PrinterManager, bluetoothGranted: State<Boolean>, availablePrinters: MutableState<List<String>>, printerAutocut: MutableState<Boolean>, printerWidth: MutableState<String>, barcodePrinterName: MutableState<String>, barcodePrinterWidth: MutableState<String>, cashDrawerOpenWithoutPrint: MutableState<Boolean>, poleDisplayComPort: MutableState<String>, manualPrice: MutableState<Boolean>, autoQty: MutableState<Boolean>, autoDisc: MutableState<Boolean>, bukaMalam: MutableState<Boolean>, pointKonversi: MutableState<String>, iakPhone: MutableState<String>, iakApiKey: MutableState<String>, isIAKLoading: MutableState<Boolean>, showApiKey: MutableState<Boolean>, pulsaUpsell: MutableState<Boolean>, postpaidUpsell: MutableState<Boolean>, plnUpsell: MutableState<Boolean>, etollUpsell: MutableState<Boolean>, dataUpsell: MutableState<Boolean>, gameUpsell: MutableState<Boolean>, voucherUpsell: MutableState<Boolean>, pgnUpsell: MutableState<Boolean>, emeteraiUpsell: MutableState<Boolean>, otherUpsell: MutableState<Boolean>, isIAKSaving: MutableState<Boolean>, iakStatusMsg: MutableState<String>, isSaving: MutableState<Boolean>, email: MutableState<String>, cloudServerUrl: MutableState<String>, deviceId: MutableState<String>, handleBack: () -> Unit, userRepository: UserRepository, hakAksesRepository: HakAksesRepository, showAuthDialog: MutableState<Boolean>, authUsers: MutableState<List<UserEntity>>, selectedAuthUser: MutableState<UserEntity?>, authPasswordInput: MutableState<String>, authErrorMessage: MutableState<String?>) {
        // The keys here are the values settingTabBody receives as tabKey. The first entry,
        // "general", is the tab shown on open.
        val settingTabs = listOf(
            ModernTabItem("general", "Umum", Icons.Default.Settings),
            ModernTabItem("koneksi", "Koneksi", Icons.Default.Cloud),
            ModernTabItem("alat_kasir", "Alat Kasir", Icons.Default.Print),
            ModernTabItem("penjualan", "Penjualan", Icons.Default.ShoppingCart),
            ModernTabItem("iak", "IAK", Icons.Default.Phone)
        )
        // Plain remember, not rememberSaveable, so the selected tab survives recomposition but
        // falls back to "general" when this content leaves composition.
        var selectedSettingTab by remember { mutableStateOf(settingTabs.first().key) }

        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scroll)
                    .padding(16.dp)
            ) {
                Spacer(Modifier.height(8.dp))

                ModernTab(
                    tabs = settingTabs,
                    selectedKey = selectedSettingTab,
                    onTabSelected = remember { { key -> selectedSettingTab = key } },
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(12.dp))

                // The body is driven by the lambda's tabKey rather than selectedSettingTab, so the
                // outgoing tab keeps rendering its own content while it fades out.
                Crossfade(targetState = selectedSettingTab) { tabKey ->
                    settingTabBody(terminalId, terminalIdValid, lokasi, lokasiList, themeOption, operationMode, localServerIp, scope, settingScreen, toastLevel, snackbarHostState, supportCashDrawer, supportPoleDisplay, printerName, printerManager, bluetoothGranted, availablePrinters, printerAutocut, printerWidth, barcodePrinterName, barcodePrinterWidth, cashDrawerOpenWithoutPrint, poleDisplayComPort, manualPrice, autoQty, autoDisc, bukaMalam, pointKonversi, iakPhone, iakApiKey, isIAKLoading, showApiKey, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell, isIAKSaving, iakStatusMsg, tabKey)
                }

                // Di layar lebar, spacer mengisi sisa tinggi kolom di atas tombol aksi.
                if (CommonUiDimens.isWideScreen) Spacer(Modifier.weight(1f))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // Simpan gets weight 2f and Batal 1f, so they split the space left after Reset
                    // in a 2:1 ratio. For example, 300dp remaining gives 200dp and 100dp.
                    CommonCompactButton(
                        text = "Simpan",
                        onClick = remember(scope, isSaving, operationMode, localServerIp, settingScreen, terminalId, lokasi, themeOption, barcodePrinterName, printerName, printerWidth, printerAutocut, barcodePrinterWidth, manualPrice, autoQty, autoDisc, bukaMalam, pointKonversi, supportCashDrawer, cashDrawerOpenWithoutPrint, supportPoleDisplay, poleDisplayComPort, email, cloudServerUrl, deviceId, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell) {
                            {
                                // isSaving is passed to handleSave, and the button is disabled
                                // while isSaving is true. This blocks a second save from starting
                                // while one is still running.
                                handleSave(scope, settingScreen, isSaving, operationMode, localServerIp, toastLevel, snackbarHostState, terminalId, lokasi, themeOption, barcodePrinterName, printerName, printerWidth, printerAutocut, barcodePrinterWidth, manualPrice, autoQty, autoDisc, bukaMalam, pointKonversi, supportCashDrawer, cashDrawerOpenWithoutPrint, supportPoleDisplay, poleDisplayComPort, email, cloudServerUrl, deviceId, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell)
                            }
                        },
                        icon = Icons.Outlined.CheckCircle,
                        isLoading = isSaving.value,
                        enabled = !isSaving.value && terminalIdValid.value,
                        modifier = Modifier.weight(2f)
                    )
                    Spacer(Modifier.width(8.dp))
                    CommonCompactButton(
                        text = "Batal",
                        onClick = remember(handleBack) { { handleBack() } },
                        icon = Icons.AutoMirrored.Outlined.RotateLeft,
                        containerColor = orangeMaterial,
                        modifier = Modifier.weight(1f)
                    )
                    // Reset has no weight, so the Row measures it at its natural width first. The
                    // weighted buttons then share whatever width is left.
                    Spacer(Modifier.width(8.dp))
                    CommonCompactButton(
                        text = "Reset",
                        onClick = remember(scope, userRepository, hakAksesRepository, showAuthDialog) {
                            {
                                // The call runs in scope, so the click returns at once. It is
                                // given the auth dialog and input states, so the repository works
                                // on the same state this screen displays.
                                scope.launch { userRepository.resetAuthSettings(hakAksesRepository, authUsers, selectedAuthUser, authPasswordInput, authErrorMessage, showAuthDialog) }
                            }
                        },
                        icon = Icons.Default.Warning,
                        containerColor = MaterialTheme.colorScheme.error
                        // No weight: the button takes its own width
                    )
                }
            }

            // SnackbarHost is declared after the Column inside the Box, so it draws on top of the
            // scrolling form. It is pinned to the bottom centre no matter how far the form is
            // scrolled. Each snackbar is rendered by snackbarToast, which reads the current
            // toastLevel.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter),
                snackbar = { data -> snackbarToast(toastLevel, data) }
            )
        }
    }

}
