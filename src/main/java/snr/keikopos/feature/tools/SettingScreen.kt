package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.models.LokasiModel

// This file holds the second of seventeen parts of SettingScreen. It contains the
// background wrapper, the input and dropdown handlers for the general and koneksi
// settings, and the small state helpers they use. The members below live in other parts:
//   fun ContentWithBack(onBack: (() -> Unit)?)
//   private fun setTerminalId(terminalId: MutableState<String>, value: String)
//   private fun setLokasi(lokasi: MutableState<String>, value: String)
//   private fun setThemeOption(themeOption: MutableState<String>, value: String)
//   private fun setOperationMode(operationMode: MutableState<String>, value: String)
//   private fun setLocalServerIp(localServerIp: MutableState<String>, value: String)
//   private fun setModeExpanded(modeExpanded: MutableState<Boolean>, value: Boolean)
//   private fun lokasiListValue(lokasiList: MutableState<List<LokasiModel>>): List<LokasiModel>
class SettingScreen : Screen {
    @Composable
    override fun Content() {
        CommonGradientBackground {
            // Passing null gives this screen no back action.
            ContentWithBack(null)
        }
    }

    /**
     * Keeps only letters and digits, uppercases them, then cuts to two characters, so "a-1b"
     * becomes "A1". Any input with no letter or digit leaves an empty id.
     */
    private fun onTerminalIdChange(terminalId: MutableState<String>, input: String) {
        setTerminalId(
            terminalId = terminalId,
            value = input.filter { it.isLetterOrDigit() }.uppercase().take(2),
        )
    }

    /**
     * Unlike the terminal id, typed lokasi text is stored unfiltered, so it may hold a value that
     * matches no kode in the list.
     */
    private fun onLokasiChange(lokasi: MutableState<String>, input: String) {
        setLokasi(lokasi = lokasi, value = input)
    }

    private fun onLokasiItemClick(
        item: LokasiModel,
        lokasi: MutableState<String>,
        lokasiExpanded: MutableState<Boolean>,
    ) {
        // The field stores the kode, not the shown label, and the menu closes only after the value
        // is set.
        setLokasi(lokasi = lokasi, value = item.kode)
        setLokasiExpanded(lokasiExpanded = lokasiExpanded, value = false)
    }

    @Composable
    private fun lokasiItemLabel(item: LokasiModel) {
        // A null nama still keeps the separator, so kode "01" shows as "01 - ".
        Text("${item.kode} - ${item.nama.orEmpty()}")
    }

    @Composable
    private fun ColumnScope.lokasiMenuItems(
        lokasiList: MutableState<List<LokasiModel>>,
        lokasi: MutableState<String>,
        lokasiExpanded: MutableState<Boolean>,
    ) {
        lokasiListValue(lokasiList = lokasiList).forEach { item ->
            val onClick = remember(lokasi, item) {
                { onLokasiItemClick(item = item, lokasi = lokasi, lokasiExpanded = lokasiExpanded) }
            }
            DropdownMenuItem(
                text = { lokasiItemLabel(item = item) },
                onClick = onClick,
            )
        }
    }

    private fun onThemeOptionChange(themeOption: MutableState<String>, input: String) {
        setThemeOption(themeOption = themeOption, value = input)
    }

    private fun onThemeItemClick(
        item: String,
        themeOption: MutableState<String>,
        themeExpanded: MutableState<Boolean>,
    ) {
        setThemeOption(themeOption = themeOption, value = item)
        setThemeExpanded(themeExpanded = themeExpanded, value = false)
    }

    @Composable
    private fun themeItemLabel(item: String) {
        Text(item)
    }

    @Composable
    private fun ColumnScope.themeMenuItems(
        themeOption: MutableState<String>,
        themeExpanded: MutableState<Boolean>,
    ) {
        // These strings are stored verbatim as the theme value, so renaming one changes what is
        // saved.
        val options = listOf("Default", "Light", "Dark")
        options.forEach { item ->
            val onClick = remember(themeOption, item) {
                { onThemeItemClick(item = item, themeOption = themeOption, themeExpanded = themeExpanded) }
            }
            DropdownMenuItem(
                text = { themeItemLabel(item = item) },
                onClick = onClick,
            )
        }
    }

    private fun lokasiExpandedValue(lokasiExpanded: MutableState<Boolean>): Boolean {
        return lokasiExpanded.value
    }

    private fun setLokasiExpanded(lokasiExpanded: MutableState<Boolean>, value: Boolean) {
        lokasiExpanded.value = value
    }

    private fun themeExpandedValue(themeExpanded: MutableState<Boolean>): Boolean {
        return themeExpanded.value
    }

    private fun setThemeExpanded(themeExpanded: MutableState<Boolean>, value: Boolean) {
        themeExpanded.value = value
    }

    private fun isUploadingValue(isUploading: MutableState<Boolean>): Boolean {
        return isUploading.value
    }

    /**
     * This is the one public setter here, so callers outside this class can change the upload
     * flag.
     */
    fun setUploading(isUploading: MutableState<Boolean>, value: Boolean) {
        isUploading.value = value
    }

    private fun onOperationModeChange(operationMode: MutableState<String>, input: String) {
        setOperationMode(operationMode = operationMode, value = input)
    }

    private fun onModeItemClick(
        item: String,
        operationMode: MutableState<String>,
        modeExpanded: MutableState<Boolean>,
    ) {
        setOperationMode(operationMode = operationMode, value = item)
        setModeExpanded(modeExpanded = modeExpanded, value = false)
    }

    @Composable
    private fun modeItemLabel(item: String) {
        Text(item)
    }

    @Composable
    private fun ColumnScope.modeMenuItems(
        operationMode: MutableState<String>,
        modeExpanded: MutableState<Boolean>,
    ) {
        // The chosen string is stored as the operation mode exactly as listed here.
        val options = listOf("STAND_ALONE", "LOCAL_LAN", "CLOUD_VPS")
        options.forEach { item ->
            val onClick = remember(operationMode, item) {
                { onModeItemClick(item = item, operationMode = operationMode, modeExpanded = modeExpanded) }
            }
            DropdownMenuItem(
                text = { modeItemLabel(item = item) },
                onClick = onClick,
            )
        }
    }

    private fun onLocalServerIpChange(localServerIp: MutableState<String>, input: String) {
        setLocalServerIp(localServerIp = localServerIp, value = input)
    }
}
