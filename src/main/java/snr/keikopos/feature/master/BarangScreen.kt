/*
 * Edits the item (barang) master. BarangViewModel holds the form's BarangModel, the item list
 * shown below it, and the snackbar host with its colour, while BarangScreen wires fields, keys and
 * buttons to it. Enter on Kode loads the item of that code or starts a new one under it. Saving
 * checks the code and name, checks the tenant's item limit for new codes only, stores the item,
 * clears the form and passes the item to saveBarangCallback. Deleting first confirms the item
 * exists, then reloads the list inside runThenTriggerMasterSync. All repository work runs in
 * coroutines on the composable's scope, and a cleared form sends focus back to Kode.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.services.TenantLimitService
import snr.keikopos.shared.repository.BarangRepository

/** State and actions of BarangScreen; [onResult] receives each saved item (saveBarangCallback). */
class BarangViewModel(
    val barangRepository: BarangRepository,
    private val scope: CoroutineScope,
    private val onResult: ((v_BarangModel) -> Unit)? = null
) {
    /**
     * The form's current item. Every field edit replaces it with a copy, and a successful save or
     * delete resets it to a blank BarangModel.
     */
    val barang = mutableStateOf(BarangModel())
    /**
     * Filled only by loadBarangList. MULTI HARGA is enabled only for codes found in this list, so
     * a newly saved item needs a reload first.
     */
    val barangList = mutableStateOf<List<v_BarangModel>>(emptyList())
    val snackbarHostState = SnackbarHostState()
    /**
     * Set before each message is shown, because the SnackbarHost reads it when it draws the
     * snackbar.
     */
    val toastLevel = mutableStateOf(ToastLevel.Info)

    /**
     * The level is set first, then the message is shown in a new coroutine. showSnackbar suspends
     * until the snackbar is dismissed, so the caller does not wait on it.
     */
    private fun notify(message: String, level: ToastLevel) {
        toastLevel.value = level
        scope.launch { snackbarHostState.showSnackbar(message) }
    }

    suspend fun loadBarangList() {
        barangList.value = barangRepository.getVBarangList()
    }

    /** A blank form with the next free code. */
    suspend fun getNum() {
        // Replaces the whole form, so anything typed before is dropped and only the new code is
        // filled.
        barang.value = BarangModel(kode = barangRepository.getNextKode())
    }

    /** Loads the item of the typed code; an unknown code starts a new item under it. */
    suspend fun checkBarang() {
        // The code is trimmed before lookup, so " A01 " loads A01. When no item matches, the form
        // keeps only the trimmed code and clears any other typed fields.
        val kode = barang.value.kode.trim()
        barang.value = barangRepository.getBarangByKode(kode) ?: BarangModel(kode = kode)
    }

    suspend fun saveBarang() {
        // Trimmed here as well, so the stored code matches what checkBarang looks up.
        val b = barang.value.copy(kode = barang.value.kode.trim())
        // Stops before any repository call when the code is empty or the name is blank. notify
        // returns Unit, so this single return both shows the warning and leaves.
        if (b.kode.isEmpty() || b.nama.isNullOrBlank()) return notify("Kode dan Nama tidak boleh kosong!", ToastLevel.Warning)
        try {
            // A new item must keep the item count within the plan's limit.
            val isNew = barangRepository.getBarangByKode(b.kode) == null
            // countBarang() + 1 is the count after this insert. With 50 items stored, for example,
            // 51 is checked against the limits. An existing code skips the check, because an
            // update does not add an item.
            val limits = TenantLimitService.getLimitsFromSession()
            if (isNew && !TenantLimitService.isWithinItemsLimit(barangRepository.countBarang() + 1, limits)) {
                toastLevel.value = ToastLevel.Warning
                // The upgrade message is launched like notify, with the level already set. The
                // form is left as typed.
                scope.launch { ShowUpgradeSnackbar(snackbarHostState)(this) }
                return
            }
            barangRepository.saveBarang(b)
            notify("Barang berhasil disimpan", ToastLevel.Success)
            // The form is cleared only after the store succeeds. On failure the catch keeps the
            // typed data.
            barang.value = BarangModel()
            // saveBarangCallback receives the list reload, the optional onResult and b, which is
            // the trimmed copy and not the now-blank form.
            saveBarangCallback(::loadBarangList, onResult, barangRepository, b)
        } catch (e: Exception) {
            // Any exception from the lookup, the limit check, the store or the callback lands
            // here, and its message is shown as is.
            notify("Gagal menyimpan barang: ${e.message}", ToastLevel.Danger)
        }
    }

    suspend fun deleteBarang() {
        val kode = barang.value.kode.trim()
        try {
            // An unknown code only warns, and no delete is attempted.
            if (barangRepository.getBarangByKode(kode) == null) return notify("Barang tidak ditemukan", ToastLevel.Warning)
            barangRepository.deleteBarang(kode)
            notify("Barang dihapus", ToastLevel.Success)
            barang.value = BarangModel()
            // The list reload runs inside runThenTriggerMasterSync, after the delete is stored and
            // the form is cleared.
            runThenTriggerMasterSync { loadBarangList() }
        } catch (e: Exception) {
            notify("Gagal menghapus barang: ${e.message}", ToastLevel.Danger)
        }
    }
}

/**
 * Only KeyDown counts, so one press acts once and not again on KeyUp. Both the main Enter key and
 * the keypad Enter key match.
 */
private fun isEnter(e: KeyEvent) = e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter)

/**
 * Keeps only the digits, so "12.500" becomes 12500.0. Text with no digits, or too many digits to
 * fit a Long, gives null, which empties the price.
 */
private fun digitsToDouble(text: String) = text.filter { it.isDigit() }.toLongOrNull()?.toDouble()

/**
 * The item master: Enter on Kode loads the item (a blank Kode takes a new code), F5 opens the
 * finder, SIMPAN or Enter on Harga Jual saves, MULTI HARGA opens the item's other units, Esc closes.
 * [onResult] receives the saved item when the screen adds items for a transaction.
 */
@Composable
fun BarangScreen(onBack: () -> Unit, onResult: ((v_BarangModel) -> Unit)? = null) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val scope = rememberCoroutineScope()
    // remember has no keys, so the view model keeps the scope and onResult from the first
    // composition, and a later onResult is not picked up.
    val vm = remember { BarangViewModel(repositorySwitcher.barangRepository, scope, onResult) }
    val navigator = LocalNavigator.current
    val focusKode = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }
    val showCariDialog = remember { mutableStateOf(false) }
    val jenisList = remember { mutableStateOf<List<JenisModel>>(emptyList()) }
    val jenisExpanded = remember { mutableStateOf(false) }

    // Each action wraps one of the view model's suspend functions and is called with the coroutine
    // it runs in, as in checkBarang(this).
    val checkBarang = remember { CheckBarangThenFocus(vm::getNum, vm::checkBarang, focusNama, vm.barang) }
    val newBarang = remember { GetNumThenFocus(vm::getNum, focusNama) }
    val saveBarang = remember { SaveBarangAction(vm::saveBarang) }
    val deleteBarang = remember { DeleteBarangAction(vm::deleteBarang) }
    val openCari = remember { OpenCariOnF5(showCariDialog) }
    // b is only for display. edit reads vm.barang.value afresh, so two quick changes do not
    // overwrite each other with a stale copy.
    val b = vm.barang.value
    fun edit(change: (BarangModel) -> BarangModel) { vm.barang.value = change(vm.barang.value) }
    // After a save or delete the form is blank, and the cursor goes back to Kode.
    val focusKodeIfBlank: () -> Unit = {
        if (vm.barang.value.kode.isEmpty() && AppState.isHardwareKeyboardAvailable) focusKode.requestFocus()
    }
    // A clicked list row or a finder result puts its code in a fresh form, then runs the same
    // lookup as Enter on Kode.
    val loadKode: (String) -> Unit = { kode ->
        vm.barang.value = BarangModel(kode = kode)
        scope.launch { checkBarang(this) }
    }

    // Runs once when the screen enters composition: the list first, then the jenis choices, then
    // focus. Focus waits for both loads.
    LaunchedEffect(Unit) {
        vm.loadBarangList()
        jenisList.value = repositorySwitcher.jenisRepository.getJenisList()
        focusKodeIfBlank()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm).onPreviewKeyEvent {
                // F5 goes to openCari first. Escape is checked only if openCari does not take the
                // event, and then it closes the screen and returns true, so no child sees the key.
                openCari(it) || (it.type == KeyEventType.KeyDown && it.key == Key.Escape).also { esc -> if (esc) onBack() }
            }
        ) {
            LocalHeaderSection(title = "Barang", subtitle = "Master Barang · F5 Cari", onClose = onBack)
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
            ) {
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CommonCompactOutlinedInput(
                            value = b.kode,
                            onValueChange = { v -> edit { it.copy(kode = v) } },
                            label = "Kode",
                            placeholder = "Enter: kode baru",
                            modifier = Modifier.weight(1f).focusRequester(focusKode).onPreviewKeyEvent {
                                // Enter starts the lookup and returns true, which consumes the key
                                // so the field neither takes it as input nor passes it on. Every
                                // other key passes through.
                                if (isEnter(it)) scope.launch { checkBarang(this) }
                                isEnter(it)
                            }
                        )
                        CommonCompactOutlinedInput(
                            value = b.nama.orEmpty(),
                            onValueChange = { v -> edit { it.copy(nama = v) } },
                            label = "Nama",
                            modifier = Modifier.weight(2f).focusRequester(focusNama)
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Box(modifier = Modifier.weight(1f)) {
                            // Jenis can be typed freely or picked from the menu. Picking stores
                            // only j.kode, although the menu shows the code together with the
                            // name.
                            CommonCompactOutlinedInput(
                                value = b.jenis.orEmpty(),
                                onValueChange = { v -> edit { it.copy(jenis = v) } },
                                label = "Jenis",
                                modifier = Modifier.fillMaxWidth(),
                                trailingIcon = {
                                    IconButton(onClick = { jenisExpanded.value = true }) { Icon(Icons.Default.ArrowDropDown, null) }
                                }
                            )
                            DropdownMenu(expanded = jenisExpanded.value, onDismissRequest = { jenisExpanded.value = false }) {
                                jenisList.value.forEach { j ->
                                    DropdownMenuItem(
                                        text = { Text("${j.kode} - ${j.nama.orEmpty()}") },
                                        onClick = { edit { it.copy(jenis = j.kode) }; jenisExpanded.value = false }
                                    )
                                }
                            }
                        }
                        CommonCompactOutlinedInput(
                            value = b.satuan.orEmpty(),
                            onValueChange = { v -> edit { it.copy(satuan = v) } },
                            label = "Satuan",
                            modifier = Modifier.weight(1f)
                        )
                        // Prices are shown as whole numbers: 12500.75 appears as 12500, and any
                        // edit stores that truncated value. A null price shows as an empty field.
                        // The separators are added only on screen, so the text passed to
                        // onValueChange is still digits.
                        CommonCompactOutlinedInput(
                            value = b.hpp?.toLong()?.toString().orEmpty(),
                            onValueChange = { v -> edit { it.copy(hpp = digitsToDouble(v)) } },
                            label = "HPP",
                            modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            visualTransformation = ThousandSeparatorTransformation(),
                            textAlign = TextAlign.End
                        )
                        CommonCompactOutlinedInput(
                            value = b.harga?.toLong()?.toString().orEmpty(),
                            onValueChange = { v -> edit { it.copy(harga = digitsToDouble(v)) } },
                            label = "Harga Jual",
                            modifier = Modifier.weight(1f).onPreviewKeyEvent {
                                // Enter saves, and once the save returns, focus moves to Kode only
                                // if the form was cleared. A failed or refused save keeps the form
                                // filled and leaves focus where it is.
                                if (isEnter(it)) scope.launch { saveBarang(this); focusKodeIfBlank() }
                                isEnter(it)
                            },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            visualTransformation = ThousandSeparatorTransformation(),
                            textAlign = TextAlign.End
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        CommonCompactOutlinedButton(text = "BARU", onClick = { scope.launch { newBarang(this) } }, leadingIcon = Icons.Default.Add)
                        CommonCompactOutlinedButton(text = "CARI (F5)", onClick = { showCariDialog.value = true }, leadingIcon = Icons.Default.Search)
                        // The other units belong to a saved item.
                        CommonCompactOutlinedButton(
                            text = "MULTI HARGA",
                            isEnabled = navigator != null && vm.barangList.value.any { it.kode == b.kode },
                            onClick = { navigator?.push(BarangMultiPriceFullScreenBinding(b.kode, b.harga ?: 0.0)) },
                            leadingIcon = Icons.AutoMirrored.Filled.List
                        )
                        // An empty weighted box pushes HAPUS and SIMPAN to the right end of the
                        // row.
                        Box(modifier = Modifier.weight(1f))
                        CommonCompactOutlinedButton(
                            text = "HAPUS",
                            onClick = { scope.launch { deleteBarang(this); focusKodeIfBlank() } },
                            leadingIcon = Icons.Default.Delete,
                            errorColor = MaterialTheme.colorScheme.error
                        )
                        CommonCompactButton(
                            text = "SIMPAN",
                            onClick = { scope.launch { saveBarang(this); focusKodeIfBlank() } },
                            leadingIcon = Icons.Default.Save
                        )
                    }
                }
            }
            // The count is the size of the loaded list and changes only when loadBarangList runs.
            Text(
                "Daftar Barang (${vm.barangList.value.size})",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.outline,
                modifier = Modifier.padding(top = CommonUiDimens.spacingSm, start = 12.dp)
            )
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Keys must be unique, so each kode may appear only once in the list.
                items(vm.barangList.value, key = { it.kode }) { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { loadKode(item.kode) }.padding(horizontal = 12.dp, vertical = 6.dp)
                    ) {
                        Text(item.kode, modifier = Modifier.width(130.dp), style = MaterialTheme.typography.bodyMedium)
                        Text(item.nama.orEmpty(), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                        Text(item.satuan.orEmpty(), modifier = Modifier.width(80.dp), style = MaterialTheme.typography.bodyMedium)
                        // A missing price shows as 0.
                        Text(
                            formatThousandSeparator(item.harga ?: 0.0),
                            modifier = Modifier.width(110.dp),
                            textAlign = TextAlign.End,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                }
            }
        }
        SnackbarHost(
            hostState = vm.snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)
        ) { snackbarContent(vm.toastLevel, it) }
        // The finder is drawn last in the Box, so it covers the form and the snackbar. Picking an
        // item closes the finder and loads that code.
        if (showCariDialog.value) {
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
                CariBarang(
                    onClose = { showCariDialog.value = false },
                    onItemClick = { showCariDialog.value = false; loadKode(it.kode) }
                )
            }
        }
    }
}
