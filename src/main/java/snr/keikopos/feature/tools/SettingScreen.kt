/*
 * Builds the cashier settings screen of a point-of-sale app as Compose tabs (Umum, Koneksi, Alat
 * Kasir, Penjualan, IAK), with each field held in a MutableState that starts from the
 * SessionManager value. ContentWithBack creates and remembers those states and loads the lokasi
 * and printer lists once. It hands the states down through settingsScreenContent and
 * settingTabBody to the section composables, which change them mostly through small on*Change and
 * set* helpers. Edits stay in memory until Simpan passes them to handleSave, Simpan IAK to
 * saveIakSettings, or the supervisor dialog behind Reset to resetSettingsWithAuth. Results reach
 * the user through showToast, which stores a level in the shared toastLevel state that the
 * snackbar reads, and unformatNumber turns typed numbers into plain decimal text for
 * saveIakSettings.
 */
package snr.keikopos.feature.tools

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.RotateLeft
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.PrinterManager
import snr.keikopos.models.LokasiModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.ServerManager
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.theme.orangeMaterial
import sollero.composeapp.generated.resources.Res
import sollero.composeapp.generated.resources.ic_eyes
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import cafe.adriel.voyager.navigator.LocalNavigator
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.formatInputNumber
import snr.keikopos.hardware.getPrinterManager
import snr.keikopos.theme.KeikoTheme

// SettingScreen: the background wrapper, the form state (ContentWithBack), the input and
// dropdown handlers for the general and koneksi settings, and the small state helpers they use,
// then the tab sections, the supervisor sign-in for Reset, and the save, IAK and toast helpers.
/**
 * Voyager screen grouping tool settings such as cloud migration.
 *
 * Helpers here keep no state of their own; each reads or writes the state object passed in, so the
 * caller owns and remembers it.
 *
 * Voyager screen for the settings tabs. Each section only receives state it does not own, so its
 * edits survive switching to another tab and back.
 *
 * ⚙️ MARKAS PUSAT PENGATURAN KASIR
 */
class SettingScreen : Screen {
    /** Every tab reads and saves the settings through the session. */
    val sessionManager: SessionManager = SessionManager.getInstance()

    /**
     * Voyager calls this to draw the screen: the whole form is drawn inside the shared gradient
     * background, and no back callback of its own is given, so back handling falls to the
     * navigator.
     */
    @Composable
    override fun Content() {
        CommonGradientBackground {
            // Passing null makes Batal and Esc go back on the navigator that opened this screen.
            ContentWithBack(null)
        }
    }

    /**
     * Owns all form state. Each value is remembered here rather than inside the tab sections, so
     * the Crossfade in settingsScreenContent can drop one section and compose another without
     * losing what was typed. When onBack is null, handleBack pops the current navigator instead,
     * and does nothing if no navigator is provided. This composable writes nothing to the session
     * itself; saving, resetting and the connection actions happen in the handlers and coroutines
     * that the buttons and the dialog start.
     */
    @Composable
    fun ContentWithBack(onBack: (() -> Unit)?) {

        // The desktop has no Android context: printers come from this platform's printer manager.
        val printerManager = remember { getPrinterManager() }
        // Shared by showToast, which sets the level just before it shows a message, and
        // snackbarToast, which reads it to style that message. PELAN is only the value in place
        // before the first toast of this screen.
        val toastLevel = remember { mutableStateOf(ToastLevel.PELAN) }
        // Remembered so that recomposition does not look the repositories up again. Every field
        // starts from the session's value, the store that Simpan writes.
        val switcher  = remember { RepositoryHelper.getSwitcher() }

        // ── Printer ───────────────────────────────────────────────────────────
        val printerName = remember {
            // Each remember block reads the session once, on first composition. Later changes made
            // to the session elsewhere do not reach these fields while the screen stays composed;
            // leaving and reopening the screen reads them again.
            mutableStateOf(
                sessionManager.printerName
            )
        }

        val barcodePrinterName = remember {
            // The barcode printer is chosen separately from the receipt printer, but both menus
            // pick from the same availablePrinters list.
            mutableStateOf(sessionManager.barcodePrinterName)
        }

        val printerWidth = remember {
            // Paper widths are kept as text, "58" or "80".
            mutableStateOf(sessionManager.printerWidth)
        }

        val printerAutocut = remember {
            // Toggled only by the Autocut switch that sits beside the receipt paper width menu.
            mutableStateOf(sessionManager.printerSupportAutocut)
        }

        val barcodePrinterWidth = remember {
            // Like printerWidth, a width kept as text and picked only from the fixed 58 and 80
            // menu entries.
            mutableStateOf(sessionManager.barcodePrinterWidth)
        }

        // ── Toggles ───────────────────────────────────────────────────────────
        val manualPrice = remember {
            // The four Penjualan switches (manualPrice, autoQty, autoDisc, bukaMalam) are plain
            // Booleans that only PenjualanSettings edits and only Simpan or Reset hand on.
            mutableStateOf(sessionManager.manualPrice)
        }

        val autoQty = remember {
            mutableStateOf(sessionManager.autoQty)
        }

        val autoDisc = remember {
            mutableStateOf(sessionManager.autoDisc)
        }

        val bukaMalam = remember {
            mutableStateOf(sessionManager.bukaMalam)
        }

        val pointKonversi = remember {
            // The stored point conversion goes through formatInputNumber, the formatter
            // saveIakSettings also applies to parsed upsell numbers, so the field starts as
            // display text. While typing, the value is only filtered to digits and separators.
            mutableStateOf(formatInputNumber(sessionManager.pointKonversi))
        }

        // ── Scale ─────────────────────────────────────────────────────────────
        val supportCashDrawer = remember {
            // When this is false, AlatKasirSettings hides the open-without-print switch, but
            // cashDrawerOpenWithoutPrint keeps its value and is still passed to handleSave.
            mutableStateOf(sessionManager.supportCashDrawer)
        }

        val cashDrawerOpenWithoutPrint = remember {
            mutableStateOf(sessionManager.cashDrawerOpenWithoutPrint)
        }

        val supportPoleDisplay = remember {
            // Hiding the pole display options does not clear poleDisplayComPort; the port text is
            // still passed to handleSave as it stands.
            mutableStateOf(sessionManager.supportPoleDisplay)
        }

        val poleDisplayComPort = remember {
            // Free text, so any port name the platform uses, such as COM1 or /dev/ttyS0, can be
            // entered; nothing on this screen checks it.
            mutableStateOf(sessionManager.poleDisplayComPort)
        }

        // ── Contact ───────────────────────────────────────────────────────────
        val email = remember {
            // muEmail can be null, for example after clearAuth, so orEmpty keeps the field
            // non-null and an unset email shows as an empty field.
            mutableStateOf(sessionManager.muEmail.orEmpty())
        }

        // ── PPOB (IAK) ────────────────────────────────────────────────────────
        val iakPhone = remember {
            // A missing phone becomes "", which counts as blank in the IAK section's checks that
            // show the upsell fields and enable Hapus IAK.
            mutableStateOf(sessionManager.iakPhone.orEmpty())
        }

        val iakApiKey = remember {
            // Same as the phone: a missing key shows as "", so the upsell fields stay hidden until
            // both phone and key hold non-blank text.
            mutableStateOf(sessionManager.iakApiKey.orEmpty())
        }

        // Starts false, so the key is drawn through PasswordVisualTransformation until the eye
        // button flips this state.
        val showApiKey = remember { mutableStateOf(false) }

        // An empty message hides the status line. saveIakSettings writes a success text or one
        // starting with "Gagal", and IAKSettings colours any message containing "Gagal" with the
        // error colour.
        val iakStatusMsg = remember { mutableStateOf("") }

        // While this is true, IAKSettings shows only a spinner in place of the phone, key and
        // upsell fields.
        val isIAKLoading = remember { mutableStateOf(false) }

        // saveIakSettings sets this true for its run and false again in its finally block. While
        // it is true, Hapus IAK is disabled and Simpan IAK shows its loading look.
        val isIAKSaving = remember { mutableStateOf(false) }

        // ── UI State ──────────────────────────────────────────────────────────
        val availablePrinters = remember { mutableStateOf<List<String>>(emptyList()) }

        // Empty until the LaunchedEffect below has loaded it, so a Lokasi menu opened before then
        // has no items.
        val lokasiList = remember { mutableStateOf<List<LokasiModel>>(emptyList()) }

        // Kept as the state object so it can be passed to the sections and to
        // resetSettingsWithAuth, while the delegate on the next line gives derivedStateOf a plain
        // read that it tracks.
        val terminalIdDelegate = remember { mutableStateOf(sessionManager.terminalId) }
        var terminalId by terminalIdDelegate

        // The permission is checked once, when this is first remembered, so granting it later does
        // not update this value. The desktop asks for none, so its printer manager reports it as
        // granted.
        val bluetoothGranted: State<Boolean> = remember {
            mutableStateOf(
                printerManager.hasPermissions()
            )
        }

        // Recomputed whenever terminalId changes. Transaction numbers begin with it.
        // A terminal id is exactly two characters, each A-Z or 0-9
        val terminalIdValid = remember {
            // Worked cases: "A1" and "07" match; "A" or "" fail, which shows the red hint under
            // the field and keeps Simpan disabled. Lowercase never reaches this check, because
            // onTerminalIdChange uppercases every input first.
            derivedStateOf { terminalId.matches(Regex("^[A-Z0-9]{2}$")) }
        }

        // The stored lokasi is the kode picked from the Lokasi master.
        val lokasi = remember { mutableStateOf(sessionManager.lokasi) }

        // The menu offers only Default, Light and Dark, but the starting value is whatever text
        // the session holds.
        val themeOption = remember {
            mutableStateOf(sessionManager.themeOption)
        }

        // ── Koneksi, upsell, save and Reset state ─────────────────────────────
        val operationMode = remember { mutableStateOf(sessionManager.operationMode) }
        // Only editable while the mode is LOCAL_LAN, but the value is kept and passed on whatever
        // the mode is.
        val localServerIp = remember { mutableStateOf(sessionManager.localServerIp) }
        // No field on this screen edits cloudServerUrl or deviceId; both go to handleSave exactly
        // as read from the session.
        val cloudServerUrl = remember { mutableStateOf(sessionManager.cloudServerUrl) }
        val deviceId = remember { mutableStateOf(sessionManager.deviceId) }
        // The ten upsell states are built in one fixed order, and the two destructurings below
        // depend on it. Swapping plnUpsell and etollUpsell in this list, for example, would bind
        // the PLN field to the e-toll setting.
        val upsells = remember {
            listOf(
                sessionManager.pulsaUpsell, sessionManager.postpaidUpsell, sessionManager.plnUpsell, sessionManager.etollUpsell,
                sessionManager.dataUpsell, sessionManager.gameUpsell, sessionManager.voucherUpsell, sessionManager.pgnUpsell,
                sessionManager.emeteraiUpsell, sessionManager.otherUpsell
            ).map { mutableStateOf(it) }
        }
        // Kotlin lists provide only component1 to component5, so the ten states are split over two
        // destructurings. Here indices 0 to 4 are taken; on the next line drop(5) moves index 5
        // (gameUpsell) to component1 of the shorter list.
        val (pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell) = upsells
        val (gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell) = upsells.drop(5)
        // Read by Simpan for both its loading look and its enabled flag, and handed to handleSave
        // along with the field states.
        val isSaving = remember { mutableStateOf(false) }
        // While this is true, ContentWithBack composes SupervisorAuthDialog. The Reset button
        // hands it to resetAuthSettings, and the dialog's Batal and dismiss set it back to false.
        val showAuthDialog = remember { mutableStateOf(false) }
        val authUsers = remember { mutableStateOf<List<UserEntity>>(emptyList()) }
        // While this is null, the dialog shows its fallback user text and keeps its Reset button
        // disabled.
        val selectedAuthUser = remember { mutableStateOf<UserEntity?>(null) }
        // The password typed in the dialog. Closing the dialog does not clear it, so it is still
        // there if the dialog opens again.
        val authPasswordInput = remember { mutableStateOf("") }
        // A null value hides the error line in the dialog; any non-null text is shown in the error
        // colour under the password field.
        val authErrorMessage = remember { mutableStateOf<String?>(null) }
        // Remembered here rather than in settingsScreenContent, so the scroll position is held by
        // the composable that owns the rest of the form state.
        val scroll = rememberScrollState()
        // A single host for every toast on this screen, including those raised by the save, IAK,
        // server and upload actions.
        val snackbarHostState = remember { SnackbarHostState() }
        // Coroutines launched in this scope are cancelled when ContentWithBack leaves the
        // composition. Save, IAK, upload and connection jobs all run here, so they stop if the
        // user leaves the screen before they finish.
        val scope = rememberCoroutineScope()
        // Null when the screen is not inside a Voyager navigator; handleBack then does nothing
        // unless onBack was given.
        val navigator = LocalNavigator.current
        // Remembered with onBack and navigator as keys, so the Esc handler and Batal always call a
        // lambda built from the current pair.
        val handleBack: () -> Unit = remember(onBack, navigator) { { if (onBack != null) onBack() else navigator?.pop() } }
        // The Box needs focus to receive key events, and this requester is how the LaunchedEffect
        // below asks for it.
        val focusRequester = remember { FocusRequester() }

        // Keyed on Unit, so it runs once per entry into the composition. The two calls run in
        // order inside one coroutine, so focus is requested only after loadLokasiAndPrinters
        // returns.
        LaunchedEffect(Unit) {
            loadLokasiAndPrinters(switcher.lokasiRepository, printerManager, lokasiList, availablePrinters)
            requestFocusIfKeyboardAvailable(focusRequester)
        }

        // focusRequester comes before focusable in the chain, so the request reaches this Box's
        // own focus target. onPreviewKeyEvent sees key events on their way down to the focused
        // child, so the Esc handler also runs while a text field inside holds focus.
        Box(
            Modifier.fillMaxSize().focusRequester(focusRequester).focusable()
                .onPreviewKeyEvent(remember(handleBack) { ContentWithBackEscapeKeyHandler(handleBack) })
        ) {
            // Every state goes down as an object, not a value, so the sections and button handlers
            // write into the states remembered above.
            settingsScreenContent(scroll, snackbarHostState, terminalIdDelegate, terminalIdValid, lokasi, lokasiList, themeOption, operationMode, localServerIp, scope, this@SettingScreen, toastLevel, supportCashDrawer, supportPoleDisplay, printerName, printerManager, bluetoothGranted, availablePrinters, printerAutocut, printerWidth, barcodePrinterName, barcodePrinterWidth, cashDrawerOpenWithoutPrint, poleDisplayComPort, manualPrice, autoQty, autoDisc, bukaMalam, pointKonversi, iakPhone, iakApiKey, isIAKLoading, showApiKey, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell, isIAKSaving, iakStatusMsg, isSaving, email, cloudServerUrl, deviceId, handleBack, switcher.userRepository, switcher.hakAksesRepository, showAuthDialog, authUsers, selectedAuthUser, authPasswordInput, authErrorMessage)
            // The dialog is composed only while showAuthDialog is true, and it closes as soon as
            // that becomes false.
            if (showAuthDialog.value) {
                SupervisorAuthDialog(authUsers, selectedAuthUser, authPasswordInput, authErrorMessage, showAuthDialog) {
                    // The confirm action launches in the screen scope, so the dialog's Reset
                    // button returns at once and the reset runs as a coroutine.
                    scope.launch {
                        // resetSettingsWithAuth gets the Umum, printer, Penjualan, email and IAK
                        // states together with the dialog and toast states; it is not given
                        // operationMode, localServerIp or the cash drawer and pole display states.
                        resetSettingsWithAuth(switcher.userRepository, this@SettingScreen, authErrorMessage, selectedAuthUser, authPasswordInput, terminalIdDelegate, lokasi, themeOption, printerName, barcodePrinterName, printerWidth, printerAutocut, barcodePrinterWidth, manualPrice, autoQty, autoDisc, bukaMalam, pointKonversi, email, iakPhone, iakApiKey, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell, scope, toastLevel, snackbarHostState, showAuthDialog)
                    }
                }
            }
        }
    }

    /**
     * Worked input: "a-1b" filters to "a1b", uppercases to "A1B" and is cut to "A1".
     * isLetterOrDigit also accepts letters outside A-Z, such as accented ones, and those then fail
     * the terminalIdValid check.
     */
    private fun onTerminalIdChange(terminalId: MutableState<String>, input: String) {
        setTerminalId(
            terminalId = terminalId,
            value = input.filter { it.isLetterOrDigit() }.uppercase().take(2),
        )
    }

    /**
     * The lokasi field is read-only, so in practice the value changes through onLokasiItemClick;
     * this handler stores whatever text it is given.
     */
    private fun onLokasiChange(lokasi: MutableState<String>, input: String) {
        setLokasi(lokasi = lokasi, value = input)
    }

    /**
     * The menu item writes the lokasi kode, not its name, and then closes the menu in the same
     * click.
     */
    private fun onLokasiItemClick(
        item: LokasiModel,
        lokasi: MutableState<String>,
        lokasiExpanded: MutableState<Boolean>,
    ) {
        setLokasi(lokasi = lokasi, value = item.kode)
        setLokasiExpanded(lokasiExpanded = lokasiExpanded, value = false)
    }

    @Composable
    private fun lokasiItemLabel(item: LokasiModel) {
        // Shown as kode and nama joined by " - "; a lokasi with no nama shows the kode followed by
        // " - " and nothing after it.
        Text("${item.kode} - ${item.nama.orEmpty()}")
    }

    @Composable
    private fun ColumnScope.lokasiMenuItems(
        lokasiList: MutableState<List<LokasiModel>>,
        lokasi: MutableState<String>,
        lokasiExpanded: MutableState<Boolean>,
    ) {
        // One menu item per loaded lokasi, in list order. Each click lambda is remembered per
        // lokasi state and item, so recomposition does not build new lambdas for unchanged items.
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

    /**
     * Called by the read-only theme field, so the value normally changes only through the menu
     * items below.
     */
    private fun onThemeOptionChange(themeOption: MutableState<String>, input: String) {
        setThemeOption(themeOption = themeOption, value = input)
    }

    private fun onThemeItemClick(
        item: String,
        themeOption: MutableState<String>,
        themeExpanded: MutableState<Boolean>,
    ) {
        // The chosen label itself, for example "Dark", becomes the stored theme text, and the menu
        // closes in the same click.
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
        // These three labels are both what the menu shows and what gets stored; renaming one
        // changes the stored theme value as well.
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

    /**
     * Reading and writing expanded flags through these helpers keeps the state object in the
     * caller's composable; the helpers hold nothing.
     */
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
     * The only one of these flag helpers that is not private, so code outside the class can set an
     * isUploading state too.
     */
    fun setUploading(isUploading: MutableState<Boolean>, value: Boolean) {
        isUploading.value = value
    }

    /**
     * Like the lokasi and theme fields, the mode field is read-only, so selection normally comes
     * from onModeItemClick.
     */
    private fun onOperationModeChange(operationMode: MutableState<String>, input: String) {
        setOperationMode(operationMode = operationMode, value = input)
    }

    /**
     * Stores the enum name and closes the mode menu in the same click, so a tap both chooses and
     * dismisses.
     */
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
        // The chosen string is stored as the operation mode exactly as listed here: the codes
        // OperationMode holds (STAND_ALONE, LOCAL_LAN, CLOUD_VPS).
        val options = OperationMode.entries.map { it.name }
        // One item per OperationMode entry, in declaration order; a new entry shows up in the menu
        // without changes here.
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

    /**
     * The IP text is stored as typed, with no format check; Cek Koneksi and Simpan receive it in
     * that form.
     */
    private fun onLocalServerIpChange(localServerIp: MutableState<String>, input: String) {
        setLocalServerIp(localServerIp = localServerIp, value = input)
    }

    /**
     * The upsell handlers keep only digits, so a pasted "Rp 2.500" becomes "2500" before it
     * reaches the state.
     */
    private fun onEtollUpsellChange(etollUpsell: MutableState<String>, value: String) {
        setEtollUpsell(etollUpsell, value.filter { ch -> ch.isDigit() })
    }

    private fun onDataUpsellChange(dataUpsell: MutableState<String>, value: String) {
        setDataUpsell(dataUpsell, value.filter { ch -> ch.isDigit() })
    }

    private fun onGameUpsellChange(gameUpsell: MutableState<String>, value: String) {
        setGameUpsell(gameUpsell, value.filter { ch -> ch.isDigit() })
    }

    private fun onVoucherUpsellChange(voucherUpsell: MutableState<String>, value: String) {
        setVoucherUpsell(voucherUpsell, value.filter { ch -> ch.isDigit() })
    }

    private fun onPgnUpsellChange(pgnUpsell: MutableState<String>, value: String) {
        setPgnUpsell(pgnUpsell, value.filter { ch -> ch.isDigit() })
    }

    private fun onEmeteraiUpsellChange(emeteraiUpsell: MutableState<String>, value: String) {
        setEmeteraiUpsell(emeteraiUpsell, value.filter { ch -> ch.isDigit() })
    }

    private fun onOtherUpsellChange(otherUpsell: MutableState<String>, value: String) {
        setOtherUpsell(otherUpsell, value.filter { ch -> ch.isDigit() })
    }

    /**
     * Phone and API key are stored exactly as typed, spaces included, since neither handler
     * filters.
     */
    private fun onIakPhoneChange(iakPhone: MutableState<String>, value: String) {
        setIakPhone(iakPhone, value)
    }

    private fun onIakApiKeyChange(iakApiKey: MutableState<String>, value: String) {
        setIakApiKey(iakApiKey, value)
    }

    @Composable
    private fun ApiKeyVisibilityButton(showApiKey: MutableState<Boolean>) {
        // Each tap inverts the flag read through isApiKeyShown, and the key field in IAKSettings
        // switches its visual transformation on that flag.
        IconButton(onClick = { setApiKeyShown(showApiKey, !isApiKeyShown(showApiKey)) }) {
            // The description tells what the tap will do: "Hide" while the key is visible, "Show"
            // while it is masked.
            val icon = if (isApiKeyShown(showApiKey)) "Hide" else "Show"
            Icon(painterResource(Res.drawable.ic_eyes), contentDescription = icon)
        }
    }

    /**
     * Used by the dialog menu; once a user is set here, the dialog's Reset button becomes enabled.
     */
    private fun onAuthUserSelected(selectedAuthUser: MutableState<UserEntity?>, user: UserEntity) {
        setSelectedAuthUser(selectedAuthUser, user)
    }

    private fun onAuthPasswordChange(authPasswordInput: MutableState<String>, pwd: String) {
        setAuthPasswordInput(authPasswordInput, pwd)
    }

    /**
     * Called from the tab row; only the selected key changes, and the Crossfade in
     * settingsScreenContent swaps the body.
     */
    private fun onSettingTabSelected(selectedSettingTab: MutableState<String>, tab: String) {
        setSelectedSettingTab(selectedSettingTab, tab)
    }

    /**
     * Lays out the tab row, the crossfaded section for the chosen tab, the Simpan, Batal and Reset
     * row, and a snackbar host over the bottom edge. All field state comes from the caller; only
     * the selected tab is remembered here.
     */
    @Composable
    private fun settingsScreenContent(scroll: ScrollState, snackbarHostState: SnackbarHostState, terminalId: MutableState<String>, terminalIdValid: State<Boolean>, lokasi: MutableState<String>, lokasiList: MutableState<List<LokasiModel>>, themeOption: MutableState<String>, operationMode: MutableState<String>, localServerIp: MutableState<String>, scope: CoroutineScope, settingScreen: SettingScreen, toastLevel: MutableState<ToastLevel>, supportCashDrawer: MutableState<Boolean>, supportPoleDisplay: MutableState<Boolean>, printerName: MutableState<String>, printerManager: PrinterManager, bluetoothGranted: State<Boolean>, availablePrinters: MutableState<List<String>>, printerAutocut: MutableState<Boolean>, printerWidth: MutableState<String>, barcodePrinterName: MutableState<String>, barcodePrinterWidth: MutableState<String>, cashDrawerOpenWithoutPrint: MutableState<Boolean>, poleDisplayComPort: MutableState<String>, manualPrice: MutableState<Boolean>, autoQty: MutableState<Boolean>, autoDisc: MutableState<Boolean>, bukaMalam: MutableState<Boolean>, pointKonversi: MutableState<String>, iakPhone: MutableState<String>, iakApiKey: MutableState<String>, isIAKLoading: MutableState<Boolean>, showApiKey: MutableState<Boolean>, pulsaUpsell: MutableState<String>, postpaidUpsell: MutableState<String>, plnUpsell: MutableState<String>, etollUpsell: MutableState<String>, dataUpsell: MutableState<String>, gameUpsell: MutableState<String>, voucherUpsell: MutableState<String>, pgnUpsell: MutableState<String>, emeteraiUpsell: MutableState<String>, otherUpsell: MutableState<String>, isIAKSaving: MutableState<Boolean>, iakStatusMsg: MutableState<String>, isSaving: MutableState<Boolean>, email: MutableState<String>, cloudServerUrl: MutableState<String>, deviceId: MutableState<String>, handleBack: () -> Unit, userRepository: UserRepository, hakAksesRepository: HakAksesRepository, showAuthDialog: MutableState<Boolean>, authUsers: MutableState<List<UserEntity>>, selectedAuthUser: MutableState<UserEntity?>, authPasswordInput: MutableState<String>, authErrorMessage: MutableState<String?>) {
        // The keys here are the strings settingTabBody matches on; a tab added without a matching
        // branch there shows an empty body.
        val settingTabs = listOf(
            ModernTabItem("general", "Umum", Icons.Default.Settings),
            ModernTabItem("koneksi", "Koneksi", Icons.Default.Cloud),
            ModernTabItem("alat_kasir", "Alat Kasir", Icons.Default.Print),
            ModernTabItem("penjualan", "Penjualan", Icons.Default.ShoppingCart),
            ModernTabItem("iak", "IAK", Icons.Default.Phone)
        )
        // Starts on "general". Because it is remembered here and not in ContentWithBack, it goes
        // back to the first tab whenever this composable is composed anew.
        val selectedSettingTab = remember { mutableStateOf(settingTabs.first().key) }

        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scroll)
                    .padding(16.dp)
            ) {
                Spacer(Modifier.height(8.dp))

                // Remembered without keys; the lambda holds the state object, so it keeps writing
                // to the current selection.
                ModernTab(
                    tabs = settingTabs,
                    selectedKey = selectedSettingTabValue(selectedSettingTab),
                    onTabSelected = remember { { key -> onSettingTabSelected(selectedSettingTab, key) } },
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(12.dp))

                // Crossfade keys on the tab string. During the fade the old and the new section
                // are both composed, reading the same shared states.
                Crossfade(targetState = selectedSettingTabValue(selectedSettingTab)) { tabKey ->
                    settingTabBody(terminalId, terminalIdValid, lokasi, lokasiList, themeOption, operationMode, localServerIp, scope, toastLevel, snackbarHostState, supportCashDrawer, supportPoleDisplay, printerName, printerManager, bluetoothGranted, availablePrinters, printerAutocut, printerWidth, barcodePrinterName, barcodePrinterWidth, cashDrawerOpenWithoutPrint, poleDisplayComPort, manualPrice, autoQty, autoDisc, bukaMalam, pointKonversi, iakPhone, iakApiKey, isIAKLoading, showApiKey, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell, isIAKSaving, iakStatusMsg, tabKey)
                }

                // Di layar lebar, spacer mengisi sisa tinggi kolom di atas tombol aksi.
                if (CommonUiDimens.isWideScreen) Spacer(Modifier.weight(1f))

                // Simpan takes two thirds of the weighted width and Batal one third, while Reset
                // sizes to its own content.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // Enabled only while no save runs and the terminal id is valid, so an id such
                    // as "A" keeps Simpan grey. The remembered lambda is rebuilt only when one of
                    // the listed state objects changes; since they are remembered, it normally
                    // stays the same and reads current values when it runs.
                    CommonCompactButton(
                        text = "Simpan",
                        onClick = remember(scope, isSaving, operationMode, localServerIp, settingScreen, terminalId, lokasi, themeOption, barcodePrinterName, printerName, printerWidth, printerAutocut, barcodePrinterWidth, manualPrice, autoQty, autoDisc, bukaMalam, pointKonversi, supportCashDrawer, cashDrawerOpenWithoutPrint, supportPoleDisplay, poleDisplayComPort, email, cloudServerUrl, deviceId, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell) {
                            {
                                // handleSave receives the state objects themselves, so it reads
                                // what the fields hold at the moment it runs.
                                scope.launch { handleSave(settingScreen, isSaving, operationMode, localServerIp, scope, toastLevel, snackbarHostState, terminalId, lokasi, themeOption, barcodePrinterName, printerName, printerWidth, printerAutocut, barcodePrinterWidth, manualPrice, autoQty, autoDisc, bukaMalam, pointKonversi, supportCashDrawer, cashDrawerOpenWithoutPrint, supportPoleDisplay, poleDisplayComPort, email, cloudServerUrl, deviceId, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell) }
                            }
                        },
                        icon = Icons.Outlined.CheckCircle,
                        isLoading = isSaving.value,
                        enabled = !isSaving.value && terminalIdValid.value,
                        modifier = Modifier.weight(2f)
                    )
                    Spacer(Modifier.width(8.dp))
                    // Goes through handleBack, so it behaves like Esc: the given onBack if there
                    // is one, otherwise a pop on the navigator.
                    CommonCompactButton(
                        text = "Batal",
                        onClick = remember(handleBack) { { handleBack() } },
                        icon = Icons.AutoMirrored.Outlined.RotateLeft,
                        containerColor = orangeMaterial,
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(Modifier.width(8.dp))
                    // Tapping Reset does not reset anything by itself: it starts
                    // resetAuthSettings, and any reset happens later through the dialog's confirm.
                    CommonCompactButton(
                        text = "Reset",
                        onClick = remember(scope, userRepository, hakAksesRepository, showAuthDialog) {
                            {
                                // resetAuthSettings is called on userRepository with
                                // hakAksesRepository and every dialog state, including
                                // showAuthDialog, whose becoming true is what makes
                                // ContentWithBack show the dialog.
                                scope.launch { userRepository.resetAuthSettings(hakAksesRepository, authUsers, selectedAuthUser, authPasswordInput, authErrorMessage, showAuthDialog) }
                            }
                        },
                        icon = Icons.Default.Warning,
                        containerColor = MaterialTheme.colorScheme.error
                        // No weight: the button takes its own width
                    )
                }
            }

            // Placed after the scrolling Column in the same Box, so toasts draw above the form at
            // the bottom centre.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter),
                snackbar = { data -> snackbarToast(toastLevel, data) }
            )
        }
    }

    // General section: terminal id, location picker and theme picker
    @Composable
    private fun GeneralSettings(
        terminalId: MutableState<String>,
        terminalIdValid: State<Boolean>,
        lokasi: MutableState<String>,
        lokasiList: MutableState<List<LokasiModel>>,
        themeOption: MutableState<String>,
    ) {
        Text(
            "Umum",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        // Every keystroke goes through onTerminalIdChange, so the state never holds more than two
        // uppercase letters or digits.
        CommonCompactOutlinedInput(
            value = terminalId.value,
            onValueChange = { onTerminalIdChange(terminalId, it) },
            label = "Terminal id",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
        )
        // Shown while terminalIdValid is false, for example while the field is empty or holds one
        // character.
        if (!terminalIdValid.value) {
            Text(
                "Terminal id harus terdiri dari 2 karakter (A-Z atau 0-9)",
                modifier = Modifier.padding(start = 4.dp, top = 2.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Local to this section, so the menu is closed again whenever the Umum tab is composed
        // anew.
        val lokasiExpanded = remember { mutableStateOf(false) }
        // The DropdownMenu anchors to this Box, and the overlay inside it is declared after the
        // field so it is drawn on top and receives the taps.
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            CommonCompactOutlinedInput(
                value = lokasi.value,
                onValueChange = { onLokasiChange(lokasi, it) },
                label = "Pilih Lokasi",
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
            )
            // Transparent overlay so a tap anywhere on the read-only field opens the menu
            Box(modifier = Modifier.matchParentSize().clickable { setLokasiExpanded(lokasiExpanded, true) })
            // Dismissing by tapping outside only closes the menu; the lokasi value stays as it
            // was.
            DropdownMenu(
                expanded = lokasiExpandedValue(lokasiExpanded),
                onDismissRequest = { setLokasiExpanded(lokasiExpanded, false) }
            ) {
                lokasiMenuItems(lokasiList, lokasi, lokasiExpanded)
            }
        }

        // Same pattern as the lokasi picker: a read-only field, a tap overlay and a menu driven by
        // a flag local to this section.
        val themeExpanded = remember { mutableStateOf(false) }
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            CommonCompactOutlinedInput(
                value = themeOption.value,
                onValueChange = { onThemeOptionChange(themeOption, it) },
                label = "Pilih Tema",
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
            )
            // Transparent overlay so a tap anywhere on the read-only field opens the menu
            Box(modifier = Modifier.matchParentSize().clickable { setThemeExpanded(themeExpanded, true) })
            DropdownMenu(
                expanded = themeExpandedValue(themeExpanded),
                onDismissRequest = { setThemeExpanded(themeExpanded, false) }
            ) {
                themeMenuItems(themeOption, themeExpanded)
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
    }

    // ============================================================
    // State helpers
    // ============================================================

    // State untuk Koneksi
    private fun isModeExpanded(modeExpanded: MutableState<Boolean>): Boolean = modeExpanded.value

    private fun setModeExpanded(modeExpanded: MutableState<Boolean>, value: Boolean) {
        modeExpanded.value = value
    }

    /**
     * Writes straight into the state with no filter, and shows an example address as placeholder
     * text.
     */
    @Composable
    private fun AnimatedVisibilityScope.koneksiIpInput(localServerIp: MutableState<String>) {
        CommonCompactOutlinedInput(
            localServerIp.value,
            { localServerIp.value = it },
            "IP Server Lokal",
            Modifier.fillMaxWidth().padding(vertical = 4.dp),
            placeholder = "Contoh: 192.168.1.10"
        )
    }

    /**
     * Lets the cloud migration card be called from inside the AnimatedVisibility content. The
     * scope, toast level and snackbar host are passed on to CloudMigrationSettings.
     */
    @Composable private fun AnimatedVisibilityScope.koneksiCloudMigration(scope: CoroutineScope, screen: SettingScreen, toastLevel: MutableState<ToastLevel>, snackbarHostState: SnackbarHostState) = CloudMigrationSettings(scope, toastLevel, snackbarHostState)

    /**
     * Plain readers and writers of a caller-owned flag; they hold no state of their own.
     */
    private fun isServerRunning(isServerRunning: MutableState<Boolean>): Boolean = isServerRunning.value

    private fun setServerRunning(isServerRunning: MutableState<Boolean>, value: Boolean) {
        isServerRunning.value = value
    }

    /**
     * Returns a setter lambda bound to the given state, suitable as an onValueChange.
     */
    private fun printerNameInputChange(printerName: MutableState<String>): (String) -> Unit = { printerName.value = it }

    /**
     * Picks one of three menu contents: a permission request while Bluetooth is not granted, a
     * refresh entry while the list is empty, otherwise one item per known printer name.
     */
    @Composable
    private fun ColumnScope.alatPrinterMenu(printerManager: PrinterManager, scope: CoroutineScope, bluetoothGranted: State<Boolean>, printerExpandedLocal: MutableState<Boolean>, availablePrinters: MutableState<List<String>>, printerName: MutableState<String>) {
        if (!bluetoothGranted.value) {
            DropdownMenuItem(
                text = { Text("⚠️ Akses Bluetooth Diblokir") },
                onClick = {
                    printerManager.requestPermissions()
                    printerExpandedLocal.value = false
                }
            )
        } else if (availablePrinters.value.isEmpty()) {
            DropdownMenuItem(
                text = { Text("⚠️ Tidak ada printer ditemukan") },
                onClick = {
                    // Muat ulang daftar printer di background
                    scope.launch { availablePrinters.value = printerManager.getAvailablePrinters() }
                    printerExpandedLocal.value = false
                }
            )
        } else {
            // Picking a name stores it as the receipt printer and closes the menu in the same
            // click.
            availablePrinters.value.forEach { name ->
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = {
                        printerName.value = name
                        printerExpandedLocal.value = false
                    }
                )
            }
        }
    }

    // Lebar printer hanya dipilih dari menu, input teksnya read-only
    private fun printerWidthInputChange(): (String) -> Unit = {}

    @Composable
    private fun ColumnScope.printerWidthMenu(printerWidth: MutableState<String>, widthExpandedLocal: MutableState<Boolean>) {
        // Only 58 and 80 are offered; the state stores the bare number and the label appends "
        // mm".
        listOf("58", "80").forEach {
            DropdownMenuItem(
                text = { Text("$it mm") },
                onClick = {
                    printerWidth.value = it
                    widthExpandedLocal.value = false
                }
            )
        }
    }

    private fun printerAutocutChange(printerAutocut: MutableState<Boolean>): (Boolean) -> Unit = { printerAutocut.value = it }

    private fun barcodePrinterNameInputChange(barcodePrinterName: MutableState<String>): (String) -> Unit = { barcodePrinterName.value = it }

    /**
     * Stores the chosen name as the barcode printer, then closes its menu.
     */
    private fun selectBarcodePrinter(name: String, barcodePrinterName: MutableState<String>, barcodePrinterExpandedLocal: MutableState<Boolean>) {
        barcodePrinterName.value = name
        barcodePrinterExpandedLocal.value = false
    }

    @Composable
    private fun barcodePrinterItemText(name: String) {
        Text(name)
    }

    // Without Bluetooth permission the menu offers a permission request; with no known printers
    // it offers a refresh; otherwise it lists the available printers.
    @Composable
    private fun ColumnScope.BarcodePrinterMenuItems(
        printerManager: PrinterManager,
        scope: CoroutineScope,
        bluetoothGranted: State<Boolean>,
        barcodePrinterExpanded: MutableState<Boolean>,
        availablePrinters: MutableState<List<String>>,
        barcodePrinterName: MutableState<String>
    ) {
        if (!isBluetoothGranted(bluetoothGranted)) {
            DropdownMenuItem(
                onClick = {
                    printerManager.requestPermissions()
                    setBarcodePrinterExpanded(barcodePrinterExpanded, false)
                },
                text = bluetoothBlockedLabel
            )
        } else if (getAvailablePrinters(availablePrinters).isEmpty()) {
            DropdownMenuItem(
                onClick = {
                    scope.launch { refreshAvailablePrintersFirst(printerManager, availablePrinters) }
                    setBarcodePrinterExpanded(barcodePrinterExpanded, false)
                },
                text = noAvailablePrintersLabel
            )
        } else {
            getAvailablePrinters(availablePrinters).forEach { name ->
                DropdownMenuItem(
                    onClick = {
                        selectBarcodePrinter(name, barcodePrinterName, barcodePrinterExpanded)
                    },
                    text = { barcodePrinterItemText(name) }
                )
            }
        }
    }

    private fun ignoreWidthText(value: String) {}

    /**
     * Stores the width first and then closes the menu, the same order as the other pickers.
     */
    private fun selectBarcodeWidth(
        width: String,
        barcodePrinterWidth: MutableState<String>,
        barcodeWidthExpanded: MutableState<Boolean>
    ) {
        setBarcodePrinterWidth(barcodePrinterWidth, width)
        setBarcodeWidthExpanded(barcodeWidthExpanded, false)
    }

    @Composable
    private fun barcodeWidthLabel(width: String) {
        Text(text = "$width mm")
    }

    @Composable
    private fun ColumnScope.BarcodeWidthMenuItems(
        barcodePrinterWidth: MutableState<String>,
        barcodeWidthExpanded: MutableState<Boolean>
    ) {
        // The barcode widths are the same fixed pair as the receipt widths, stored as "58" or
        // "80".
        listOf("58", "80").forEach { width ->
            DropdownMenuItem(
                onClick = {
                    selectBarcodeWidth(width, barcodePrinterWidth, barcodeWidthExpanded)
                },
                text = { barcodeWidthLabel(width) }
            )
        }
    }
    /**
     * The four alat kasir handlers only forward to their setters; none filters or checks the
     * value.
     */
    private fun onSupportCashDrawerChanged(supportCashDrawer: MutableState<Boolean>, value: Boolean) {
        setSupportCashDrawer(supportCashDrawer, value)
    }

    private fun onCashDrawerOpenWithoutPrintChanged(cashDrawerOpenWithoutPrint: MutableState<Boolean>, value: Boolean) {
        setCashDrawerOpenWithoutPrint(cashDrawerOpenWithoutPrint, value)
    }

    private fun onSupportPoleDisplayChanged(supportPoleDisplay: MutableState<Boolean>, value: Boolean) {
        setSupportPoleDisplay(supportPoleDisplay, value)
    }

    private fun onPoleDisplayComPortChanged(poleDisplayComPort: MutableState<String>, value: String) {
        setPoleDisplayComPort(poleDisplayComPort, value)
    }

    private fun isPrinterExpanded(printerExpanded: MutableState<Boolean>): Boolean = printerExpanded.value

    private fun setPrinterExpanded(printerExpanded: MutableState<Boolean>, isExpanded: Boolean) {
        printerExpanded.value = isExpanded
    }

    private fun isWidthExpanded(widthExpanded: MutableState<Boolean>): Boolean = widthExpanded.value

    private fun setWidthExpanded(widthExpanded: MutableState<Boolean>, isExpanded: Boolean) {
        widthExpanded.value = isExpanded
    }

    private fun isBarcodePrinterExpanded(barcodePrinterExpanded: MutableState<Boolean>): Boolean =
        barcodePrinterExpanded.value

    private fun setBarcodePrinterExpanded(barcodePrinterExpanded: MutableState<Boolean>, isExpanded: Boolean) {
        barcodePrinterExpanded.value = isExpanded
    }

    private fun isBarcodeWidthExpanded(barcodeWidthExpanded: MutableState<Boolean>): Boolean =
        barcodeWidthExpanded.value

    private fun setBarcodeWidthExpanded(barcodeWidthExpanded: MutableState<Boolean>, isExpanded: Boolean) {
        barcodeWidthExpanded.value = isExpanded
    }


    /**
     * Composed only while Support Cash Drawer is on; the switch value survives while hidden.
     */
    @Composable
    private fun AnimatedVisibilityScope.AlatKasirCashDrawerContent(
        cashDrawerOpenWithoutPrint: MutableState<Boolean>
    ) {
        Column {
            // The change lambda is remembered per state object, so recomposition reuses it.
            CommonCompactSwitch(
                label = "Buka Drawer tanpa cetak saat menyimpan Penjualan",
                checked = isCashDrawerOpenWithoutPrint(cashDrawerOpenWithoutPrint),
                onCheckedChange = remember(cashDrawerOpenWithoutPrint) {
                    { enabled: Boolean -> onCashDrawerOpenWithoutPrintChanged(cashDrawerOpenWithoutPrint, enabled) }
                }
            )
        }
    }

    /**
     * The port is free text; the placeholder gives a Windows and a Unix style name as examples.
     */
    @Composable
    private fun AnimatedVisibilityScope.AlatKasirPoleDisplayContent(
        poleDisplayComPort: MutableState<String>
    ) {
        Column {
            CommonCompactOutlinedInput(
                value = getPoleDisplayComPort(poleDisplayComPort),
                onValueChange = remember(poleDisplayComPort) {
                    { value: String -> onPoleDisplayComPortChanged(poleDisplayComPort, value) }
                },
                label = "Com Port Pole Display",
                placeholder = "Contoh: COM1 atau /dev/ttyS0",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            )
        }
    }

    /**
     * The Penjualan handlers store the switch value exactly as given.
     */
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
        // Worked input: "Rp10.000" keeps "10.000"; letters and spaces are dropped, but both
        // separators stay, so later parsing decides which one is the decimal mark.
        setPointKonversi(pointKonversi, value.filter { it.isDigit() || it == '.' || it == ',' })
    }

    /**
     * These three keep only digits, like the other upsell handlers, so a pasted "1.500" becomes
     * "1500".
     */
    private fun onPulsaUpsellChange(pulsaUpsell: MutableState<String>, value: String) {
        setPulsaUpsell(pulsaUpsell, value.filter { it.isDigit() })
    }

    private fun onPostpaidUpsellChange(postpaidUpsell: MutableState<String>, value: String) {
        setPostpaidUpsell(postpaidUpsell, value.filter { it.isDigit() })
    }

    private fun onPlnUpsellChange(plnUpsell: MutableState<String>, value: String) {
        setPlnUpsell(plnUpsell, value.filter { it.isDigit() })
    }


    // Shows the settings section for the selected tab; unknown tabs show nothing.
    @Composable
    private fun settingTabBody(
        terminalId: MutableState<String>,
        terminalIdValid: State<Boolean>,
        lokasi: MutableState<String>,
        lokasiList: MutableState<List<LokasiModel>>,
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
        printerWidth: MutableState<String>,
        barcodePrinterName: MutableState<String>,
        barcodePrinterWidth: MutableState<String>,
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
        // The branch keys must match the keys in settingTabs; each section is wrapped in a
        // full-width Column.
        when (tab) {
            "general" -> {
                Column(modifier = Modifier.fillMaxWidth()) {
                    GeneralSettings(terminalId, terminalIdValid, lokasi, lokasiList, themeOption)
                }
            }

            "koneksi" -> {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The screen instance is passed on so the Koneksi section can call clearTenant
                    // and clearAuth on it.
                    koneksiSettings(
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
                    // The receipt and barcode printer states travel together with the shared
                    // availablePrinters list and the Bluetooth permission flag.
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
                    // Only the five Penjualan states go in; the section cannot touch any other
                    // field.
                    PenjualanSettings(manualPrice, autoQty, autoDisc, bukaMalam, pointKonversi)
                }
            }

            "iak" -> {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The upsell states are passed even though IAKSettings only shows their fields
                    // once phone and key are both filled in.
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
     * Read by both the tab row and the Crossfade, so the two always agree on the selected key.
     */
    private fun selectedSettingTabValue(selectedSettingTab: MutableState<String>): String =
        selectedSettingTab.value

    private fun setSelectedSettingTab(selectedSettingTab: MutableState<String>, tab: String) {
        selectedSettingTab.value = tab
    }

    // Snackbar content styled by the current toast level.
    @Composable
    private fun snackbarToast(toastLevel: MutableState<ToastLevel>, data: SnackbarData) {
        // CustomToastSnackbar gets the level as it is when the snackbar composes, which is the
        // level the latest showToast set.
        CustomToastSnackbar(data, toastLevel.value)
    }

    /**
     * Starts deleteIakSettings in a coroutine on scope. The phone, API key and status message go in as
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
        // Returns at once; deleteIakSettings runs later in the coroutine and writes its results
        // into the states it received.
        scope.launch {
            deleteIakSettings(
                screen = screen,
                isIakSaving = isIAKSaving,
                iakPhone = iakPhone,
                iakApiKey = iakApiKey,
                iakStatusMsg = iakStatusMsg
            )
        }
    }

    /**
     * Starts saveIakSettings in a coroutine on scope with the credentials, every upsell field and the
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
        // Returns at once; saveIakSettings then runs inside the launched coroutine on the scope's
        // dispatcher.
        scope.launch {
            screen.saveIakSettings(
                isIakSaving = isIAKSaving,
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


    // Cloud migration card: a title, a short description and a button that
    // uploads the local database while showing the upload state.
    @Composable
    private fun CloudMigrationSettings(
        scope: CoroutineScope,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState
    ) {
        // Local to the card, so it goes back to false if the card is composed anew, for example
        // after switching away from CLOUD_VPS.
        val isUploading = remember { mutableStateOf(false) }
        // Uploads run in the caller's scope rather than one of their own, so they last as long as
        // that scope lives, not as long as this card stays composed.

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Migrasi ke Cloud",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                "Fitur ini mengunggah database lokal Anda ke Cloud VPS untuk sinkronisasi antar perangkat.",
                modifier = Modifier.padding(vertical = 4.dp),
                style = MaterialTheme.typography.bodySmall
            )
            // The button's loading look follows isUploading, which is handed to
            // uploadCloudMigration.
            CommonCompactButton(
                text = "Upload Database ke Cloud",
                onClick = {
                    scope.launch {
                        // The same scope is passed in as well, next to the toast level and
                        // snackbar host.
                        uploadCloudMigration(
                            isUploading = isUploading,
                            scope = scope,
                            toastLevel = toastLevel,
                            snackbarHostState = snackbarHostState
                        )
                    }
                },
                modifier = Modifier.padding(vertical = 8.dp),
                icon = Icons.Default.CloudUpload,
                isLoading = isUploadingValue(isUploading)
            )
            Spacer(Modifier.height(16.dp))
        }
    }


    /**
     * Connection and sync section: operation mode selector, local server controls
     * (on platforms that support them) and the connection check / master sync buttons.
     */
    @Composable
    private fun koneksiSettings(
        operationMode: MutableState<String>,
        localServerIp: MutableState<String>,
        scope: CoroutineScope,
        settingScreen: SettingScreen,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState
    ) {
        // Lays out the mode picker, the LOCAL_LAN and CLOUD_VPS extras, the local server controls
        // where supported, and the check and sync buttons.
        Text("Koneksi & Sinkronisasi", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)

        // Local to this section, so the mode menu is closed whenever the Koneksi tab is composed
        // anew.
        val modeExpanded = remember { mutableStateOf(false) }
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.TopStart) {
            CommonCompactOutlinedInput(value = operationMode.value, onValueChange = { onOperationModeChange(operationMode, it) }, placeholder = "Mode Operasional", modifier = Modifier.fillMaxWidth(), readOnly = true, trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) })
            // Transparent overlay so a tap anywhere on the read-only field opens the menu
            Box(modifier = Modifier.matchParentSize().clickable { setModeExpanded(modeExpanded, true) })
            DropdownMenu(expanded = isModeExpanded(modeExpanded), onDismissRequest = { setModeExpanded(modeExpanded, false) }) {
                // The stored values are the codes of OperationMode. The visibility checks below
                // compare against these exact strings, so a renamed code must be changed in both
                // places.
                modeMenuItems(operationMode, modeExpanded)
            }
        }

        // Compared with the exact enum name; any other mode hides the IP field, but the IP value
        // itself is kept.
        AnimatedVisibility(visible = operationMode.value == "LOCAL_LAN") {
            koneksiIpInput(localServerIp)
        }

        // Visible only in CLOUD_VPS mode: the VPS switch-and-logout button followed by the cloud
        // migration card.
        AnimatedVisibility(visible = operationMode.value == "CLOUD_VPS") {
            Column {
                Spacer(Modifier.height(8.dp))
                CommonCompactOutlinedButton(
                    text = "Ganti VPS & Logout",
                    leadingIcon = Icons.Default.Cloud,
                    errorColor = MaterialTheme.colorScheme.error,
                    onClick = {
                        scope.launch {
                            // Runs in order inside one coroutine: clearTenant suspends until the
                            // session is cleared and the switcher is reset, and only then does
                            // clearAuth run.
                            settingScreen.clearTenant()
                            // Runs after the session clear, so the four sign-in fields end up
                            // null.
                            settingScreen.clearAuth()
                            // The form states still show the old values afterwards; only the
                            // session has changed.
                            showToast(scope, toastLevel, snackbarHostState, "VPS telah dihapus. Harap mendaftar ulang.", ToastLevel.Info)
                        }
                    }
                )
                Spacer(Modifier.height(4.dp))
                koneksiCloudMigration(scope, settingScreen, toastLevel, snackbarHostState)
            }
        }

        // Where ServerManager is not supported, the whole local server block is left out of the
        // layout.
        if (ServerManager.isSupported()) {
            Spacer(Modifier.height(16.dp))
            Text("Local Server (Desktop Only)", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Bold)
            // Seeded from ServerManager.isRunning() only on first composition. After that, the
            // click handler sets it after each start or stop call, so changes made elsewhere are
            // not reflected.
            var isServerRunning by remember { mutableStateOf(ServerManager.isRunning()) }
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                StatusIndicator(isServerRunning)
                // Stopping sets the flag to false without asking ServerManager again. Starting
                // reads isRunning afterwards, so a start that fails leaves the button on "Jalankan
                // Local Server" and shows the Danger toast.
                CommonCompactButton(
                    text = if (isServerRunning) "Stop Local Server" else "Jalankan Local Server",
                    onClick = {
                        if (isServerRunning) { ServerManager.stopServer(); isServerRunning = false; showToast(scope, toastLevel, snackbarHostState, "Server dimatikan", ToastLevel.Info) }
                        else { ServerManager.startServer(); isServerRunning = ServerManager.isRunning(); if (isServerRunning) showToast(scope, toastLevel, snackbarHostState, "Server dijalankan di port 8080", ToastLevel.Success) else showToast(scope, toastLevel, snackbarHostState, "Server gagal dijalankan di port 8080", ToastLevel.Danger) }
                    },
                    modifier = Modifier.weight(1f),
                    leadingIcon = if (isServerRunning) Icons.Default.Stop else Icons.Default.PlayArrow,
                    color = if (isServerRunning) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
                )
            }
            // The address shown is fixed to localhost:8080, the same port the toasts name.
            if (isServerRunning) Text("Server aktif di http://localhost:8080", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(8.dp))
            HorizontalDivider()
        }

        Row(modifier = Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // testKoneksi receives the mode and IP states as edited, so the check uses the form's
            // values, saved or not.
            CommonCompactButton(text = "Cek Koneksi", onClick = { scope.launch { testKoneksi(operationMode, localServerIp, scope, toastLevel, snackbarHostState) } })
            // The toast follows right after triggerMasterSync returns; it reports that a sync was
            // triggered, not that one finished.
            CommonCompactOutlinedButton(text = "Sync Master Sekarang", onClick = { BackgroundSyncManager.triggerMasterSync(); showToast(scope, toastLevel, snackbarHostState, "Sinkronisasi Master Data dipicu...", ToastLevel.Info) })
        }
        Spacer(Modifier.height(16.dp))
    }

    // Cashier hardware section: receipt and barcode printers, paper widths, autocut, cash drawer and pole display.
    @Composable
    private fun AlatKasirSettings(
        supportCashDrawer: MutableState<Boolean>,
        supportPoleDisplay: MutableState<Boolean>,
        printerName: MutableState<String>,
        printerManager: PrinterManager,
        scope: CoroutineScope,
        bluetoothGranted: State<Boolean>,
        availablePrinters: MutableState<List<String>>,
        printerAutocut: MutableState<Boolean>,
        printerWidth: MutableState<String>,
        barcodePrinterName: MutableState<String>,
        barcodePrinterWidth: MutableState<String>,
        cashDrawerOpenWithoutPrint: MutableState<Boolean>,
        poleDisplayComPort: MutableState<String>,
    ) {
        // Receipt printer, paper width with autocut, barcode printer and its width, then the cash
        // drawer and pole display switches. Each menu's open flag is local to this section.
        Text("Alat Kasir", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

        // Printer Struk Dropdown
        var printerExpanded by remember { mutableStateOf(false) }
        // Same anchor pattern as the other pickers: a read-only field, a clickable overlay sized
        // to it, and the menu.
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.TopStart) {
            CommonCompactOutlinedInput(
                value = printerName.value,
                onValueChange = { printerName.value = it },
                label = "Pilih Printer Struk",
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
            )
            // The overlay is drawn above the read-only field, so any tap on the field opens the
            // menu.
            Box(Modifier.matchParentSize().clickable { printerExpanded = true })
            DropdownMenu(expanded = printerExpanded, onDismissRequest = { printerExpanded = false }) {
                // The scan entry is a clickable Text inside the menu rather than a menu item, so
                // tapping it does not close the menu.
                Text("Scan Printer Terpasang...", style = MaterialTheme.typography.bodySmall, modifier = Modifier.clickable {
                    scope.launch {
                        // Check Bluetooth permission before proceeding
                        if (!bluetoothGranted.value) {
                            // With no permission the scan stops here, leaving both the list and
                            // the menu as they are.
                            return@launch
                        }
                        
                        // Search for ESC/POS printers only
                        val devices = printerManager.searchEscPosPrinters()
                        // A scan that finds nothing keeps the previous list, so names from an
                        // earlier scan or load stay on offer.
                        if (devices.isNotEmpty()) {
                            availablePrinters.value = devices.map { it.name }
                        }
                        // Set after the scan, so the menu stays open or opens again to show the
                        // result.
                        printerExpanded = true
                    }
                })
                // Joined only to test whether any name text exists. An empty list joins to "" and
                // shows the "Tidak ada printer terpasang" line.
                val deviceName = availablePrinters.value.joinToString(", ")
                if (deviceName.isNotBlank()) {
                    availablePrinters.value.forEach { device ->
                        DropdownMenuItem(
                            text = { Text(device, style = MaterialTheme.typography.bodySmall) },
                            onClick = {
                                printerName.value = device
                                printerExpanded = false
                            }
                        )
                    }
                } else {
                    Text("Tidak ada printer terpasang", style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        // Paper Width Dropdown + Switch Autocut Inline (kertas & autocut sejajar)
        var widthExpanded by remember { mutableStateOf(false) }
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Shows the stored number with " mm", for example "80 mm"; typing is ignored,
                // since the field is read-only and its change lambda is empty.
                CommonCompactOutlinedInput(
                    value = "${printerWidth.value} mm",
                    onValueChange = {},
                    label = "Pilih Lebar Kertas",
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
                )
                Box(Modifier.matchParentSize().clickable { widthExpanded = true })
                DropdownMenu(expanded = widthExpanded, onDismissRequest = { widthExpanded = false }) {
                    // Each entry writes the bare number and closes the menu in the same click.
                    DropdownMenuItem(text = { Text("58mm", style = MaterialTheme.typography.bodySmall) }, onClick = { printerWidth.value = "58"; widthExpanded = false })
                    DropdownMenuItem(text = { Text("80mm", style = MaterialTheme.typography.bodySmall) }, onClick = { printerWidth.value = "80"; widthExpanded = false })
                }
            }
            Spacer(Modifier.width(24.dp))
            // The switch sits in the same row, to the right of the width field, after a 24 dp gap.
            CommonCompactSwitch(checked = printerAutocut.value, onCheckedChange = { printerAutocut.value = it }, label = "Autocut", modifier = Modifier)
        }

        // Printer Barcode Dropdown
        var barcodePrinterExpanded by remember { mutableStateOf(false) }
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.TopStart) {
            CommonCompactOutlinedInput(
                value = barcodePrinterName.value,
                onValueChange = { barcodePrinterName.value = it },
                label = "Pilih Printer Barcode",
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
            )
            Box(Modifier.matchParentSize().clickable { barcodePrinterExpanded = true })
            DropdownMenu(expanded = barcodePrinterExpanded, onDismissRequest = { barcodePrinterExpanded = false }) {
                Text("Scan Printer Terpasang...", style = MaterialTheme.typography.bodySmall, modifier = Modifier.clickable {
                    scope.launch {
                        // Check Bluetooth permission before proceeding
                        if (!bluetoothGranted.value) {
                            return@launch
                        }
                        
                        // Search for all printers including label printers
                        val devices = printerManager.searchLabelSupportedPrinters()
                        // The barcode scan writes into the same availablePrinters list as the
                        // receipt scan, so after it the receipt menu offers the label-capable
                        // printers as well.
                        if (devices.isNotEmpty()) {
                            availablePrinters.value = devices.map { it.name }
                        }
                        barcodePrinterExpanded = true
                    }
                })
                // Same blank test as the receipt menu: an empty list shows the no-printer line.
                val deviceName = availablePrinters.value.joinToString(", ")
                if (deviceName.isNotBlank()) {
                    availablePrinters.value.forEach { device ->
                        DropdownMenuItem(
                            text = { Text(device, style = MaterialTheme.typography.bodySmall) },
                            onClick = {
                                barcodePrinterName.value = device
                                barcodePrinterExpanded = false
                            }
                        )
                    }
                } else {
                    Text("Tidak ada printer terpasang", style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        // Paper Width Barcode Dropdown
        var barcodeWidthExpanded by remember { mutableStateOf(false) }
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.TopStart) {
            // Read-only like the receipt width, showing for example "58 mm" from the stored "58".
            CommonCompactOutlinedInput(
                value = "${barcodePrinterWidth.value} mm",
                onValueChange = {},
                label = "Pilih Lebar Kertas Barcode",
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
            )
            Box(Modifier.matchParentSize().clickable { barcodeWidthExpanded = true })
            DropdownMenu(expanded = barcodeWidthExpanded, onDismissRequest = { barcodeWidthExpanded = false }) {
                DropdownMenuItem(text = { Text("58mm", style = MaterialTheme.typography.bodySmall) }, onClick = { barcodePrinterWidth.value = "58"; barcodeWidthExpanded = false })
                DropdownMenuItem(text = { Text("80mm", style = MaterialTheme.typography.bodySmall) }, onClick = { barcodePrinterWidth.value = "80"; barcodeWidthExpanded = false })
            }
        }

        Spacer(Modifier.height(12.dp))
        // Turning support off only hides the drawer option below; it does not change
        // cashDrawerOpenWithoutPrint.
        CommonCompactSwitch(checked = supportCashDrawer.value, onCheckedChange = { onSupportCashDrawerChanged(supportCashDrawer, it) }, label = "Support Cash Drawer")
        // The animated block composes AlatKasirCashDrawerContent only while support is on.
        AnimatedVisibility(visible = supportCashDrawer.value) {
            AlatKasirCashDrawerContent(cashDrawerOpenWithoutPrint)
        }

        Spacer(Modifier.height(8.dp))
        CommonCompactSwitch(checked = supportPoleDisplay.value, onCheckedChange = { onSupportPoleDisplayChanged(supportPoleDisplay, it) }, label = "Support Pole Display")
        AnimatedVisibility(visible = supportPoleDisplay.value) {
            AlatKasirPoleDisplayContent(poleDisplayComPort)
        }
        Spacer(Modifier.height(16.dp))
    }

    // The "Penjualan" (sales) settings section: a title, a column of four switches and a
    // point-conversion text input, followed by spacing. It uses these members of the class:
    //   private fun onManualPriceChange(manualPrice: MutableState<Boolean>, value: Boolean): Unit
    //   private fun onAutoQtyChange(autoQty: MutableState<Boolean>, value: Boolean): Unit
    //   private fun onAutoDiscChange(autoDisc: MutableState<Boolean>, value: Boolean): Unit
    //   private fun onBukaMalamChange(bukaMalam: MutableState<Boolean>, value: Boolean): Unit
    //   private fun onPointKonversiChange(pointKonversi: MutableState<String>, value: String): Unit
    //   private fun readManualPrice(manualPrice: MutableState<Boolean>): Boolean
    //   private fun readAutoQty(autoQty: MutableState<Boolean>): Boolean
    //   private fun readAutoDisc(autoDisc: MutableState<Boolean>): Boolean
    //   private fun readBukaMalam(bukaMalam: MutableState<Boolean>): Boolean
    //   private fun readPointKonversi(pointKonversi: MutableState<String>): String
    /**
     * The caller owns all five states. This section only reads them through the read* helpers and
     * forwards changes to the on*Change handlers.
     */
    @Composable
    private fun PenjualanSettings(
        manualPrice: MutableState<Boolean>,
        autoQty: MutableState<Boolean>,
        autoDisc: MutableState<Boolean>,
        bukaMalam: MutableState<Boolean>,
        pointKonversi: MutableState<String>,
    ) {
        // Title, then four switches and the point conversion field in a column spaced 4 dp apart.
        Text(
            text = "Penjualan",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The change lambdas are remembered per state object, so recomposition does not build
            // new ones.
            CommonCompactSwitch(
                checked = readManualPrice(manualPrice),
                onCheckedChange = remember(manualPrice) { { v ->
                    onManualPriceChange(
                        manualPrice,
                        v
                    )
                } },
                text = "Izinkan Ubah Harga Jual"
            )
            CommonCompactSwitch(
                checked = readAutoQty(autoQty),
                onCheckedChange = remember(autoQty) { { v -> onAutoQtyChange(autoQty, v) } },
                text = "Auto Qty"
            )
            CommonCompactSwitch(
                checked = readAutoDisc(autoDisc),
                onCheckedChange = remember(autoDisc) { { v ->
                    onAutoDiscChange(
                        autoDisc,
                        v
                    )
                } },
                text = "Auto Discount sesuai data barang"
            )

            CommonCompactSwitch(
                checked = readBukaMalam(bukaMalam),
                onCheckedChange = remember(bukaMalam) { { v ->
                    onBukaMalamChange(
                        bukaMalam,
                        v
                    )
                } },
                text = "Buka Sampai Tengah Malam"
            )

            Spacer(modifier = Modifier.height(8.dp))
            // KeyboardType.Number only picks the keyboard. Whatever string arrives is handed to
            // onPointKonversiChange as is, with no check here.
            CommonCompactOutlinedInput(
                value = readPointKonversi(pointKonversi),
                onValueChange = remember(pointKonversi) { { new ->
                    onPointKonversiChange(
                        pointKonversi,
                        new
                    )
                } },
                label = "Konversi Point (Contoh: 10000 = 1 Point)",
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                visualTransformation = ThousandSeparatorTransformation(),
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Spacer(modifier = Modifier.height(16.dp))
    }

    // Title plus the upsell inputs (pulsa, postpaid, PLN, e-money, data, game, voucher,
    // PGN, e-meterai and other), followed by a spacer.
    @Composable
    private fun UpsellSettings(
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
        // Ten fields of the same shape; all but the last use ImeAction.Next, and the last uses
        // Done.
        Text(
            "Atur Margin Mobile Pulsa",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        // Each field keeps only the digits of what is typed (the on*Change handlers), so the
        // thousand separators shown never reach the state; the caller owns these values.
        // KeyboardType.Number only asks for a numeric keyboard, so readers of these states must
        // still handle empty strings.
        CommonCompactOutlinedInput(
            value = pulsaUpsell.value,
            onValueChange = { onPulsaUpsellChange(pulsaUpsell, it) },
            label = "Pulsa Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            ),

            )
        CommonCompactOutlinedInput(
            value = postpaidUpsell.value,
            onValueChange = { onPostpaidUpsellChange(postpaidUpsell, it) },
            label = "Postpaid Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            ),

            )
        CommonCompactOutlinedInput(
            value = plnUpsell.value,
            onValueChange = { onPlnUpsellChange(plnUpsell, it) },
            label = "PLN Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )

        )
        CommonCompactOutlinedInput(
            value = etollUpsell.value,
            onValueChange = { onEtollUpsellChange(etollUpsell, it) },
            label = "E-Money Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        CommonCompactOutlinedInput(
            value = dataUpsell.value,
            onValueChange = { onDataUpsellChange(dataUpsell, it) },
            label = "Data Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        CommonCompactOutlinedInput(
            value = gameUpsell.value,
            onValueChange = { onGameUpsellChange(gameUpsell, it) },
            label = "Game Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        CommonCompactOutlinedInput(
            value = voucherUpsell.value,
            onValueChange = { onVoucherUpsellChange(voucherUpsell, it) },
            label = "Voucher Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        CommonCompactOutlinedInput(
            value = pgnUpsell.value,
            onValueChange = { onPgnUpsellChange(pgnUpsell, it) },
            label = "PGN Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        CommonCompactOutlinedInput(
            value = emeteraiUpsell.value,
            onValueChange = { onEmeteraiUpsellChange(emeteraiUpsell, it) },
            label = "E-Meterai Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        // Uses the same digits-only handler as the other nine fields.
        CommonCompactOutlinedInput(
            value = otherUpsell.value,
            onValueChange = { onOtherUpsellChange(otherUpsell, it) },
            label = "Other Upselling (%)",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(16.dp))
    }


    // IAK section: credentials, optional upsell fields once both are set, save/delete buttons and status text.
    @Composable
    private fun IAKSettings(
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
        scope: CoroutineScope,
        isIAKSaving: MutableState<Boolean>,
        settingScreen: SettingScreen,
        iakStatusMsg: MutableState<String>,
    ) {
        // Credentials first, then the upsell fields once both credentials are present, then the
        // save and delete buttons and the status line.
        Text(
            text = "Pengaturan IAK",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        // While loading, only the spinner is shown and the fields are not composed.
        if (isIAKLoading.value) {
            Box(modifier = Modifier.fillMaxWidth().height(100.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            // The phone is stored as typed, with no filter on its characters.
            CommonCompactOutlinedInput(
                value = iakPhone.value,
                onValueChange = { onIakPhoneChange(iakPhone, it) },
                label = "Phone",
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            )
            // A cleared key is "" rather than null.
            CommonCompactOutlinedInput(
                value = iakApiKey.value,
                onValueChange = { onIakApiKeyChange(iakApiKey, it) },
                label = "API Key",
                visualTransformation = if (!showApiKey.value) PasswordVisualTransformation() else VisualTransformation.None,
                trailingIcon = {
                    ApiKeyVisibilityButton(showApiKey)
                },
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            )
            // For example, phone "0812" with a blank key hides the upsell fields; their states
            // still hold their values and are still saved.
            if (!iakPhone.value.isBlank() && !iakApiKey.value.isNullOrBlank()) {
                UpsellSettings(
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
                )
            }
            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Passes every upsell state, so values typed earlier are saved even while the
                // upsell fields are hidden.
                CommonCompactButton(
                    text = "Simpan IAK",
                    isLoading = isIAKSaving.value,
                    onClick = {
                        handleSaveIAK(
                            scope,
                            settingScreen,
                            isIAKSaving,
                            iakPhone,
                            iakApiKey,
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
                            iakStatusMsg,
                        )
                    }
                )
                // Enabled when no save is running and at least one of phone or key holds non-blank
                // text.
                CommonCompactOutlinedButton(
                    text = "Hapus IAK",
                    enabled = !isIAKSaving.value && (iakPhone.value.isNotBlank() || !iakApiKey.value.isNullOrBlank()),
                    onClick = {
                        handleDeleteIAK(
                            scope,
                            settingScreen,
                            isIAKSaving,
                            iakPhone,
                            iakApiKey,
                            iakStatusMsg,
                        )
                    }
                )
            }
            // Error colour whenever the message contains "Gagal", the word saveIakSettings puts at
            // the start of its failure text.
            if (iakStatusMsg.value.isNotEmpty()) {
                Text(
                    text = iakStatusMsg.value,
                    color = if (iakStatusMsg.value.contains("Gagal")) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
    }

    // ============================================================
    // Small state helpers the handlers above call
    // ============================================================

    private fun setTerminalId(terminalId: MutableState<String>, value: String) { terminalId.value = value }
    /**
     * These setters write the given value as is; any filtering happens in the on*Change handlers
     * that call them.
     */
    private fun setLokasi(lokasi: MutableState<String>, value: String) { lokasi.value = value }
    private fun setThemeOption(themeOption: MutableState<String>, value: String) { themeOption.value = value }
    private fun setOperationMode(operationMode: MutableState<String>, value: String) { operationMode.value = value }
    private fun setLocalServerIp(localServerIp: MutableState<String>, value: String) { localServerIp.value = value }
    private fun lokasiListValue(lokasiList: MutableState<List<LokasiModel>>): List<LokasiModel> = lokasiList.value

    private fun setIakPhone(iakPhone: MutableState<String>, value: String) { iakPhone.value = value }
    private fun setIakApiKey(iakApiKey: MutableState<String>, value: String) { iakApiKey.value = value }
    private fun isApiKeyShown(showApiKey: MutableState<Boolean>): Boolean = showApiKey.value
    private fun setApiKeyShown(showApiKey: MutableState<Boolean>, value: Boolean) { showApiKey.value = value }
    private fun setEtollUpsell(etollUpsell: MutableState<String>, value: String) { etollUpsell.value = value }
    private fun setDataUpsell(dataUpsell: MutableState<String>, value: String) { dataUpsell.value = value }
    private fun setGameUpsell(gameUpsell: MutableState<String>, value: String) { gameUpsell.value = value }
    private fun setVoucherUpsell(voucherUpsell: MutableState<String>, value: String) { voucherUpsell.value = value }
    private fun setPgnUpsell(pgnUpsell: MutableState<String>, value: String) { pgnUpsell.value = value }
    private fun setEmeteraiUpsell(emeteraiUpsell: MutableState<String>, value: String) { emeteraiUpsell.value = value }
    private fun setOtherUpsell(otherUpsell: MutableState<String>, value: String) { otherUpsell.value = value }
    private fun setSelectedAuthUser(selectedAuthUser: MutableState<UserEntity?>, user: UserEntity) { selectedAuthUser.value = user }
    private fun setAuthPasswordInput(authPasswordInput: MutableState<String>, value: String) { authPasswordInput.value = value }

    /**
     * Reads the permission flag as it was when ContentWithBack first remembered it.
     */
    private fun isBluetoothGranted(bluetoothGranted: State<Boolean>): Boolean = bluetoothGranted.value
    private fun getAvailablePrinters(availablePrinters: MutableState<List<String>>): List<String> = availablePrinters.value
    /**
     * Kept as composable lambdas so they can be passed straight to DropdownMenuItem's text
     * parameter.
     */
    private val bluetoothBlockedLabel: @Composable () -> Unit = { Text("⚠️ Akses Bluetooth Diblokir") }
    private val noAvailablePrintersLabel: @Composable () -> Unit = { Text("⚠️ Tidak ada printer ditemukan") }
    private fun setBarcodePrinterWidth(barcodePrinterWidth: MutableState<String>, value: String) { barcodePrinterWidth.value = value }
    private fun setSupportCashDrawer(supportCashDrawer: MutableState<Boolean>, value: Boolean) { supportCashDrawer.value = value }
    private fun setCashDrawerOpenWithoutPrint(cashDrawerOpenWithoutPrint: MutableState<Boolean>, value: Boolean) { cashDrawerOpenWithoutPrint.value = value }
    private fun isCashDrawerOpenWithoutPrint(cashDrawerOpenWithoutPrint: MutableState<Boolean>): Boolean = cashDrawerOpenWithoutPrint.value
    private fun setSupportPoleDisplay(supportPoleDisplay: MutableState<Boolean>, value: Boolean) { supportPoleDisplay.value = value }
    private fun setPoleDisplayComPort(poleDisplayComPort: MutableState<String>, value: String) { poleDisplayComPort.value = value }
    private fun getPoleDisplayComPort(poleDisplayComPort: MutableState<String>): String = poleDisplayComPort.value

    private fun setManualPriceEnabled(manualPrice: MutableState<Boolean>, value: Boolean) { manualPrice.value = value }
    private fun setAutoQtyEnabled(autoQty: MutableState<Boolean>, value: Boolean) { autoQty.value = value }
    private fun setAutoDiscEnabled(autoDisc: MutableState<Boolean>, value: Boolean) { autoDisc.value = value }
    private fun setBukaMalamEnabled(bukaMalam: MutableState<Boolean>, value: Boolean) { bukaMalam.value = value }
    private fun setPointKonversi(pointKonversi: MutableState<String>, value: String) { pointKonversi.value = value }
    private fun setPulsaUpsell(pulsaUpsell: MutableState<String>, value: String) { pulsaUpsell.value = value }
    private fun setPostpaidUpsell(postpaidUpsell: MutableState<String>, value: String) { postpaidUpsell.value = value }
    private fun setPlnUpsell(plnUpsell: MutableState<String>, value: String) { plnUpsell.value = value }
    private fun readManualPrice(manualPrice: MutableState<Boolean>): Boolean = manualPrice.value
    private fun readAutoQty(autoQty: MutableState<Boolean>): Boolean = autoQty.value
    private fun readAutoDisc(autoDisc: MutableState<Boolean>): Boolean = autoDisc.value
    private fun readBukaMalam(bukaMalam: MutableState<Boolean>): Boolean = bukaMalam.value
    private fun readPointKonversi(pointKonversi: MutableState<String>): String = pointKonversi.value

    /** A dot that is green while the local server runs and grey while it is off. */
    @Composable
    private fun StatusIndicator(isRunning: Boolean) {
        // Colour comes from the isRunning flag passed in, which is the remembered flag in the
        // Koneksi section, not a live query of ServerManager.
        Box(Modifier.size(12.dp).background(if (isRunning) KeikoTheme.extraColors.success else MaterialTheme.colorScheme.outline, CircleShape))
    }

    /** Forgets the tenant this terminal belongs to: its users, company, access sets and items. */
    suspend fun clearTenant() {
        // The session is cleared first, then RepositoryHelper resets its switcher.
        sessionManager.clear()
        // The switcher that ContentWithBack already remembered is still the object that
        // composition holds.
        RepositoryHelper.resetSwitcher()
    }

    /** Forgets the master sign-in kept for the next start, so the terminal signs in anew. */
    fun clearAuth() {
        // Four sign-in fields are set to null one after another; nothing else in the session is
        // touched here.
        sessionManager.id = null
        sessionManager.muEmail = null
        sessionManager.muPassword = null
        sessionManager.keikoToken = null
    }

    /**
     * Supervisor sign-in for Reset: one of the users loadAuthUsers listed (their level grants
     * "Setting") and that user's password; [onConfirm] runs resetSettingsWithAuth.
     */
    @Composable
    private fun SupervisorAuthDialog(
        authUsers: MutableState<List<UserEntity>>,
        selectedAuthUser: MutableState<UserEntity?>,
        authPasswordInput: MutableState<String>,
        authErrorMessage: MutableState<String?>,
        showAuthDialog: MutableState<Boolean>,
        onConfirm: () -> Unit
    ) {
        // Local to the dialog, so the user menu starts closed each time the dialog opens.
        var userExpanded by remember { mutableStateOf(false) }
        // Dismissing or Batal only hides the dialog; the selected user, password and error message
        // stay in their states.
        AlertDialog(
            onDismissRequest = { showAuthDialog.value = false },
            title = { Text("Otorisasi Supervisor") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                    Text("Reset menghapus semua pengaturan dan data lokal.", style = MaterialTheme.typography.bodySmall)
                    Box(Modifier.fillMaxWidth()) {
                        // This fallback text shows whenever no user is selected, including when
                        // users were loaded but none has been picked yet.
                        CommonCompactOutlinedInput(
                            value = selectedAuthUser.value?.userName ?: "Tidak ada user dengan akses Setting",
                            onValueChange = {},
                            label = "User",
                            modifier = Modifier.fillMaxWidth(),
                            readOnly = true,
                            trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
                        )
                        Box(Modifier.matchParentSize().clickable { userExpanded = true })
                        DropdownMenu(expanded = userExpanded, onDismissRequest = { userExpanded = false }) {
                            // Each item reads as the userName followed by the level in brackets; a
                            // click selects it and closes the menu.
                            authUsers.value.forEach { user ->
                                DropdownMenuItem(
                                    text = { Text("${user.userName} (${user.level})") },
                                    onClick = { onAuthUserSelected(selectedAuthUser, user); userExpanded = false }
                                )
                            }
                        }
                    }
                    // Masked with PasswordVisualTransformation, and stored as typed.
                    CommonCompactOutlinedInput(
                        value = authPasswordInput.value,
                        onValueChange = { onAuthPasswordChange(authPasswordInput, it) },
                        label = "Password",
                        modifier = Modifier.fillMaxWidth(),
                        visualTransformation = PasswordVisualTransformation()
                    )
                    // Shown only while authErrorMessage is non-null, below the password field.
                    authErrorMessage.value?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                CommonCompactButton(text = "Reset", onClick = onConfirm, enabled = selectedAuthUser.value != null, containerColor = MaterialTheme.colorScheme.error)
            },
            dismissButton = { CommonCompactOutlinedButton(text = "Batal", onClick = { showAuthDialog.value = false }) }
        )
    }
}

// Helpers of the settings screen that show a toast and start the save and delete jobs.
// The save, IAK and connection jobs of the tools files report through showToast.
internal fun showToast(scope: CoroutineScope, toastLevel: MutableState<ToastLevel>, snackbarHostState: SnackbarHostState, message: String, level: ToastLevel = ToastLevel.Info) {
    // The level is set before the coroutine starts, so the new level is already in place when the
    // snackbar composes.
    setToastLevel(toastLevel, level)
    // showSnackbar suspends until the message is dismissed; launching lets showToast return at
    // once, and SnackbarHostState shows queued messages one at a time.
    scope.launch {
        snackbarHostState.showSnackbar(message)
    }
}

/**
 * Writes the level synchronously, so it is in place before the snackbar coroutine begins.
 */
private fun setToastLevel(toastLevel: MutableState<ToastLevel>, level: ToastLevel) {
    toastLevel.value = level
}

/** The number typed in a field as plain digits with a '.' decimal, e.g. "Rp 15.000,5" -> "15000.5". */
@JvmName("unformatNumberOf")
internal fun String.unformatNumber(): String = unformatNumber(this)

// Treats the last '.' or ',' as the decimal separator and drops every other non-digit.
internal fun unformatNumber(input: String?): String {
    if (input.isNullOrBlank()) return ""
    // trim drops outer whitespace and replace removes inner plain spaces, so "1 250" becomes
    // "1250".
    val clean = input.trim().replace(" ", "")
    val lastDot = clean.lastIndexOf('.')
    val lastComma = clean.lastIndexOf(',')
    // Whichever separator comes later wins, and -1 means neither appears. In "Rp15.000,5" the dot
    // is at index 4 and the comma at 8, so index 8 is used.
    val decimalSepIndex = max(lastDot, lastComma)
    // Without any separator, only the digits remain: "Rp 15000" gives "15000", and "abc" gives "".
    if (decimalSepIndex == -1) return clean.filter { it.isDigit() }
    // Digits before the chosen separator, with any earlier separators dropped: "1.250,75" gives
    // "1250".
    val intPart = clean.substring(0, decimalSepIndex).filter { it.isDigit() }
    // Digits after the chosen separator: "1.250,75" gives "75".
    val fracPart = clean.substring(decimalSepIndex + 1).filter { it.isDigit() }
    // A trailing separator such as "12," has no fraction digits and gives "12"; otherwise the
    // result is joined with '.', for example "1250.75".
    return if (fracPart.isEmpty()) intPart else "$intPart.$fracPart"
}

// ---- Logic Functions ----

internal fun SettingScreen.saveIakSettings(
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
    isIakSaving.value = true; try { sessionManager.iakPhone = iakPhone.value; sessionManager.iakApiKey = iakApiKey.value
        // formatInputNumber normalizes the saved text as Simpan stores it, so UI "2500" and
        // "2500.0" are both stored as "2500". When neither parses, the stored text is written
        // back unchanged.
        sessionManager.pulsaUpsell = (pulsaUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.pulsaUpsell.toDoubleOrNull())?.let(::formatInputNumber) ?: sessionManager.pulsaUpsell
        sessionManager.postpaidUpsell = (postpaidUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.postpaidUpsell.toDoubleOrNull())?.let(::formatInputNumber) ?: sessionManager.postpaidUpsell
        sessionManager.plnUpsell = (plnUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.plnUpsell.toDoubleOrNull())?.let(::formatInputNumber) ?: sessionManager.plnUpsell
        sessionManager.etollUpsell = (etollUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.etollUpsell.toDoubleOrNull())?.let(::formatInputNumber) ?: sessionManager.etollUpsell
        sessionManager.dataUpsell = (dataUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.dataUpsell.toDoubleOrNull())?.let(::formatInputNumber) ?: sessionManager.dataUpsell
        sessionManager.gameUpsell = (gameUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.gameUpsell.toDoubleOrNull())?.let(::formatInputNumber) ?: sessionManager.gameUpsell
        sessionManager.voucherUpsell = (voucherUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.voucherUpsell.toDoubleOrNull())?.let(::formatInputNumber) ?: sessionManager.voucherUpsell
        sessionManager.pgnUpsell = (pgnUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.pgnUpsell.toDoubleOrNull())?.let(::formatInputNumber) ?: sessionManager.pgnUpsell
        sessionManager.emeteraiUpsell = (emeteraiUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.emeteraiUpsell.toDoubleOrNull())?.let(::formatInputNumber) ?: sessionManager.emeteraiUpsell
        sessionManager.otherUpsell = (otherUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.otherUpsell.toDoubleOrNull())?.let(::formatInputNumber) ?: sessionManager.otherUpsell
        // Written only when every assignment above has succeeded. An exception from any of them
        // skips this line, and the catch writes a message starting with "Gagal", which IAKSettings
        // shows in the error colour.
        iakStatusMsg.value = "IAK berhasil disimpan."
    } catch (e: Exception) { iakStatusMsg.value = "Gagal menyimpan IAK: ${e.message}" } finally { isIakSaving.value = false } }
