package snr.keikopos.feature.tools

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonCompactSwitch

/**
 * ⚙️ MARKAS PUSAT PENGATURAN KASIR
 */
class SettingScreen : Screen {

    @Composable
    private fun AnimatedVisibilityScope.AlatKasirCashDrawerContent(
        cashDrawerOpenWithoutPrint: MutableState<Boolean>
    ) {
        Column {
            // The callback is remembered per state object, so the switch gets the same lambda
            // across recompositions. A new lambda is built only when a different MutableState is
            // passed in.
            CommonCompactSwitch(
                label = "Buka Drawer tanpa cetak saat menyimpan Penjualan",
                checked = isCashDrawerOpenWithoutPrint(cashDrawerOpenWithoutPrint),
                onCheckedChange = remember(cashDrawerOpenWithoutPrint) {
                    { enabled: Boolean -> onCashDrawerWithoutPrintChange(cashDrawerOpenWithoutPrint, enabled) }
                }
            )
        }
    }

    @Composable
    private fun AnimatedVisibilityScope.AlatKasirPoleDisplayContent(
        poleDisplayComPort: MutableState<String>
    ) {
        Column {
            // The port text is stored unfiltered so both names like COM1 and paths like /dev/ttyS0
            // fit. An empty entry is stored as is.
            CommonCompactOutlinedInput(
                value = getPoleDisplayComPort(poleDisplayComPort),
                onValueChange = remember(poleDisplayComPort) {
                    { value: String -> onPoleDisplayComPortChange(poleDisplayComPort, value) }
                },
                label = "Com Port Pole Display",
                placeholder = "Contoh: COM1 atau /dev/ttyS0",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            )
        }
    }

    private fun onManualPriceChange(manualPrice: MutableState<Boolean>, value: Boolean) {
        setManualPriceEnabled(manualPrice, value)
    }

    private fun onAutoQtyChange(autoQty: MutableState<Boolean>, value: Boolean) {
        setAutoQtyEnabled(autoQty, value)
    }

    private fun onAutoDiscChange(autoDisc: MutableState<Boolean>, value: Boolean) {
        setAutoDiscEnabled(autoDisc, value)
    }

    private fun onBukaMalamChange(bukaMalam: MutableState<Boolean>, value: Boolean) {
        setBukaMalamEnabled(bukaMalam, value)
    }

    // Keeps only digits and decimal separators
    private fun onPointKonversiChange(pointKonversi: MutableState<String>, value: String) {
        // Both separators are kept and may repeat, so "1.500,5x" becomes "1.500,5". Input with no
        // digits or separators becomes an empty string.
        setPointKonversi(pointKonversi, value.filter { it.isDigit() || it == '.' || it == ',' })
    }

    private fun onPulsaUpsellChange(pulsaUpsell: MutableState<String>, value: String) {
        // Signs, spaces and separators are dropped, so "-1.000" is stored as "1000". Postpaid and
        // PLN upsell use the same digits-only rule.
        setPulsaUpsell(pulsaUpsell, value.filter { it.isDigit() })
    }

    private fun onPostpaidUpsellChange(postpaidUpsell: MutableState<String>, value: String) {
        setPostpaidUpsell(postpaidUpsell, value.filter { it.isDigit() })
    }

    private fun onPlnUpsellChange(plnUpsell: MutableState<String>, value: String) {
        setPlnUpsell(plnUpsell, value.filter { it.isDigit() })
    }
}
