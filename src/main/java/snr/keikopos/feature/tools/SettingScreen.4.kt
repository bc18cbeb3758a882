package snr.keikopos.feature.tools

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import cafe.adriel.voyager.core.screen.Screen
import kotlin.math.max
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.LokasiModel
import snr.keikopos.repository.KeyValueRepository

@StabilityInferred(parameters = 0)
class SettingScreen : Screen {

    @Composable
    override fun Content() {
        ContentWithBack()
    }

    @Composable
    fun ContentWithBack() {

        val context   = LocalContext.current
        // The toast level is not loaded from the repository and starts at PELAN on every new
        // composition.
        val toastLevelDelegate = remember { mutableStateOf(ToastLevel.PELAN) }
        var toastLevel by toastLevelDelegate
        // Remembered so that recomposition does not create a new repository and read all keys
        // again.
        val kv        = remember { KeyValueRepository(context) }

        // ── Printer ───────────────────────────────────────────────────────────
        val printerNameDelegate = remember {
            // Only the first stored value for a code is used; if there is none, the hard-coded
            // default applies.
            mutableStateOf(
                kv.getValuesByCode("printer.name").firstOrNull()?.value ?: "EPSON TM-T82III Receipt"
            )
        }
        var printerName by printerNameDelegate

        val barcodePrinterNameDelegate = remember {
            mutableStateOf(kv.getValuesByCode("printer.barcode.name").firstOrNull()?.value ?: "")
        }
        var barcodePrinterName by barcodePrinterNameDelegate

        val printerWidthDelegate = remember {
            // Paper widths are kept as text, with "80" for the receipt printer and "58" for the
            // barcode printer.
            mutableStateOf(kv.getValuesByCode("printer.width").firstOrNull()?.value ?: "80")
        }
        var printerWidth by printerWidthDelegate

        val printerAutocutDelegate = remember {
            // toBoolean() is true only for "true" in any letter case, so any other stored text
            // reads as false; the default applies only when the key is absent.
            mutableStateOf(kv.getValuesByCode("printer.autocut").firstOrNull()?.value?.toBoolean() ?: true)
        }
        var printerAutocut by printerAutocutDelegate

        val barcodePrinterWidthDelegate = remember {
            mutableStateOf(kv.getValuesByCode("printer.barcode.width").firstOrNull()?.value ?: "58")
        }
        var barcodePrinterWidth by barcodePrinterWidthDelegate

        // ── Toggles ───────────────────────────────────────────────────────────
        val manualPriceDelegate = remember {
            mutableStateOf(kv.getValuesByCode("manual.price").firstOrNull()?.value?.toBoolean() ?: false)
        }
        var manualPrice by manualPriceDelegate

        val autoQtyDelegate = remember {
            mutableStateOf(kv.getValuesByCode("auto.qty").firstOrNull()?.value?.toBoolean() ?: true)
        }
        var autoQty by autoQtyDelegate

        val autoDiscDelegate = remember {
            mutableStateOf(kv.getValuesByCode("auto.disc").firstOrNull()?.value?.toBoolean() ?: true)
        }
        var autoDisc by autoDiscDelegate

        val bukaMalamDelegate = remember {
            mutableStateOf(kv.getValuesByCode("bukamalam.mode").firstOrNull()?.value?.toBoolean() ?: false)
        }
        var bukaMalam by bukaMalamDelegate

        val pointKonversiDelegate = remember {
            mutableStateOf(kv.getValuesByCode("point.konversi").firstOrNull()?.value ?: "0")
        }
        var pointKonversi by pointKonversiDelegate

        // ── Scale ─────────────────────────────────────────────────────────────
        val supportCashDrawerDelegate = remember {
            mutableStateOf(kv.getValuesByCode("scale.cash.drawer.support").firstOrNull()?.value?.toBoolean() ?: false)
        }
        var supportCashDrawer by supportCashDrawerDelegate

        val cashDrawerOpenWithoutPrintDelegate = remember {
            mutableStateOf(kv.getValuesByCode("cash.drawer.open.without.print").firstOrNull()?.value?.toBoolean() ?: false)
        }
        var cashDrawerOpenWithoutPrint by cashDrawerOpenWithoutPrintDelegate

        val supportPoleDisplayDelegate = remember {
            mutableStateOf(kv.getValuesByCode("scale.product.display.support").firstOrNull()?.value?.toBoolean() ?: false)
        }
        var supportPoleDisplay by supportPoleDisplayDelegate

        val poleDisplayComPortDelegate = remember {
            mutableStateOf(kv.getValuesByCode("scale.product.display.com_port").firstOrNull()?.value ?: "")
        }
        var poleDisplayComPort by poleDisplayComPortDelegate

        // ── Contact ───────────────────────────────────────────────────────────
        val emailDelegate = remember {
            mutableStateOf(kv.getValuesByCode("contact.email").firstOrNull()?.value ?: "")
        }
        var email by emailDelegate

        // ── PPOB (IAK) ────────────────────────────────────────────────────────
        val iakPhoneDelegate = remember {
            mutableStateOf(kv.getValuesByCode("ppob.iak_phone").firstOrNull()?.value ?: "")
        }
        var iakPhone by iakPhoneDelegate

        val iakApiKeyDelegate = remember {
            mutableStateOf(kv.getValuesByCode("ppob.iak_api_key").firstOrNull()?.value ?: "")
        }
        var iakApiKey by iakApiKeyDelegate

        // Not persisted, so the API key is hidden every time the screen opens.
        val showApiKeyDelegate = remember { mutableStateOf(false) }
        var showApiKey by showApiKeyDelegate

        val iakStatusMsgDelegate = remember { mutableStateOf("") }
        var iakStatusMsg by iakStatusMsgDelegate

        val isIAKLoadingDelegate = remember { mutableStateOf(false) }
        var isIAKLoading by isIAKLoadingDelegate

        val isIAKSavingDelegate = remember { mutableStateOf(false) }
        var isIAKSaving by isIAKSavingDelegate

        // ── UI State ──────────────────────────────────────────────────────────
        val availablePrintersDelegate = remember { mutableStateOf<List<String>>(emptyList()) }
        var availablePrinters by availablePrintersDelegate

        val lokasiListDelegate = remember { mutableStateOf<List<LokasiModel>>(emptyList()) }
        var lokasiList by lokasiListDelegate

        val terminalIdDelegate = remember { mutableStateOf(kv.getValuesByCode("terminal.id").firstOrNull()?.value ?: "") }
        var terminalId by terminalIdDelegate

        // The permission is checked once, when this is first remembered, so granting it later does
        // not update this value. Below API 31 (S) there is no BLUETOOTH_CONNECT permission, so it
        // is treated as granted.
        val bluetoothGrantedDelegate: State<Boolean> = remember {
            mutableStateOf(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED
                } else {
                    true
                }
            )
        }
        val bluetoothGranted by bluetoothGrantedDelegate

        // Recomputed whenever terminalId changes; an empty ID also counts as valid.
        val terminalIdValidDelegate = remember { derivedStateOf { terminalId.length <= 4 } }
        val terminalIdValid by terminalIdValidDelegate

        // Joins the stored location id and code as "id-code"; if both keys are missing, this
        // starts as "-".
        val lokasiDelegate = remember { mutableStateOf("${kv.getValuesByCode("lokasi.id").firstOrNull()?.value ?: ""}-${kv.getValuesByCode("lokasi.code").firstOrNull()?.value ?: ""}") }
        var lokasi by lokasiDelegate

        val themeOptionDelegate = remember {
            mutableStateOf(kv.getValuesByCode("app.theme").firstOrNull()?.value ?: "Light")
        }
        var themeOption by themeOptionDelegate

        // Treats the last '.' or ',' as the decimal separator and drops every other non-digit.
        fun unformatNumber(input: String?): String {
            // Null, empty or whitespace-only input returns an empty string rather than "0".
            if (input.isNullOrBlank()) return ""
            val clean = input.trim().replace(" ", "")
            val lastDot = clean.lastIndexOf('.')
            val lastComma = clean.lastIndexOf(',')
            val decimalSepIndex = max(lastDot, lastComma)
            // With no '.' or ',' present, only the digits are kept, so "Rp 15 000" becomes
            // "15000".
            if (decimalSepIndex == -1) return clean.filter { it.isDigit() }
            val intPart = clean.substring(0, decimalSepIndex).filter { it.isDigit() }
            val fracPart = clean.substring(decimalSepIndex + 1).filter { it.isDigit() }
            // A trailing separator adds no fraction, so "12," gives "12" instead of "12.".
            return if (fracPart.isEmpty()) intPart else "$intPart.$fracPart"
        }

    }
}
