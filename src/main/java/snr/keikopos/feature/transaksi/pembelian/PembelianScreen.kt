/*
 * Draws the purchase entry screen and its list of past purchases. Wide screens get a landscape
 * form, and the history replaces that form when shown. Narrow screens get a portrait form, with
 * the history in a bottom sheet over it. PembelianScreen builds the view model once, reads its
 * state on every recomposition and passes state and view model down to the field composables,
 * which report edits back through view-model methods. Focus follows state: the view model sets
 * focusTarget, PembelianFocus maps it to a FocusRequester, the screen requests focus and then
 * calls resetFocus. Enter handlers in the fields set the next target, so focus steps from field to
 * field from the keyboard.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.shared.SnackbarMessageEffect
import snr.keikopos.feature.tools.scanner.ScannerDialog
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.LocalIsWideScreen
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.feature.transaksi.pembelian.PembelianState.FocusTarget

/** The fields that focusTarget can point at. */
internal class PembelianFocus {
    /**
     * Each requester has to be attached to a field through a focusRequester modifier, and
     * requestFocus on one that is not attached throws; that is why the screen wraps its requests
     * in runCatching. The jatuhTempo field, for one, exists only while sisa is above zero.
     */
    val barcode = FocusRequester()
    val satuan = FocusRequester()
    val qty = FocusRequester()
    val hpp = FocusRequester()
    val discAkhir = FocusRequester()
    val tunai = FocusRequester()
    val nonTunai = FocusRequester()
    val jatuhTempo = FocusRequester()

    /**
     * Targets not listed here give null, and the screen's focus effect then returns before doing
     * anything, resetFocus included.
     */
    fun of(target: FocusTarget): FocusRequester? = when (target) {
        FocusTarget.Barcode -> barcode
        FocusTarget.Satuan -> satuan
        FocusTarget.Qty -> qty
        FocusTarget.HPP -> hpp
        FocusTarget.DiscAkhir -> discAkhir
        FocusTarget.Tunai -> tunai
        FocusTarget.NonTunai -> nonTunai
        FocusTarget.JatuhTempo -> jatuhTempo
        else -> null
    }
}

/**
 * Draws nothing on the first frame, while the view model is still null; the effect below fills it
 * in and the recomposition that follows draws the screen.
 */
@Composable
fun PembelianScreen(onBackClick: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Built after the first frame is applied: its loads write the state from other threads at once,
    // which a state object still inside the composition's snapshot would lose.
    var viewModel by remember { mutableStateOf<PembelianViewModel?>(null) }
    // Keyed on Unit, so it runs once while the screen stays in the composition; leaving and coming
    // back drops the remembered holder and builds a new view model.
    LaunchedEffect(Unit) { viewModel = PembelianViewModel(repositorySwitcher, sessionManager) }
    // Everything below, the effects included, is skipped until the view model exists.
    val vm = viewModel ?: return
    val state = vm.state
    val isWide = LocalIsWideScreen.current
    // Remembered so the same requesters stay attached to the same fields across recompositions.
    val focus = remember { PembelianFocus() }
    val snackbar = remember { SnackbarHostState() }
    // Scanner visibility is local to the screen, not part of the view model's state; onScan only
    // opens the dialog, and the result is handled where the dialog is drawn.
    var showScanner by remember { mutableStateOf(false) }
    val onScan: () -> Unit = { showScanner = true }

    // Shows state.errorMessage in the snackbar host at the bottom of the Box, with
    // vm::consumeToast as its callback.
    SnackbarMessageEffect(state.errorMessage, snackbar, vm::consumeToast)
    // Keyed on vm, so it runs once after the view model exists and puts the cursor in the item
    // code field. If the wide history panel is showing instead, that field is not composed,
    // requestFocus throws and runCatching drops the error.
    LaunchedEffect(vm) { runCatching { focus.barcode.requestFocus() } }
    // Reruns only when focusTarget changes to a different value, so setting the same target twice
    // in a row does not rerun it; resetFocus is called once the request is made.
    LaunchedEffect(state.focusTarget) {
        val requester = state.focusTarget?.let { focus.of(it) } ?: return@LaunchedEffect
        runCatching { requester.requestFocus() }
        vm.resetFocus()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // F5 on key-down anywhere inside the column opens the item finder. The lambda then returns
        // true, so the focused field never sees F5. Every other key, and F5's key-up, returns
        // false and passes on as usual.
        Column(modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm).onPreviewKeyEvent {
            (it.type == KeyEventType.KeyDown && it.key == Key.F5).also { f5 -> if (f5) vm.openFindBarang() }
        }) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBackClick, content = PembelianScreenIcons.backIcon)
                Column(modifier = Modifier.weight(1f)) {
                    Text("Pembelian", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // Blank until the transaction has a number.
                    Text(state.beliHead.noTrx ?: "", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                }
                // One button switches both ways through vm::toggleView; its text and icon show
                // which view it leads to.
                CommonCompactOutlinedButton(
                    text = if (state.showList) "Transaksi Baru" else "Riwayat",
                    onClick = vm::toggleView,
                    leadingIcon = if (state.showList) Icons.Default.Add else Icons.AutoMirrored.Filled.List
                )
            }
            // On wide screens the history takes the form's place in the column; on narrow screens
            // the form stays and the history opens as a sheet over it, further down.
            if (state.showList && isWide) {
                PembelianHistoryPanel(state, vm, true, ScreenSearchTermChange(vm), ScreenDateFilterChange(vm), ScreenStartDateChange(vm), ScreenEndDateChange(vm))
                // Keyed on searchTerm: the load runs when the panel enters the composition and
                // again after every change of the search text.
                LaunchedEffect(state.searchTerm, block = ScreenLoadHistory(vm))
            } else if (isWide) {
                PembelianLandscape(state, vm, focus, onScan)
            } else {
                PembelianPortrait(state, vm, focus, onScan)
            }
        }
        // Narrow screens only; the sheet stays up as long as showList is true.
        if (state.showList && !isWide) PembelianHistorySheet(state, vm)
        // One centred spinner covers both the loading flag and the history refresh flag, drawn
        // above the content.
        if (state.isLoading || state.isRefreshingHistory) {
            Box(modifier = Modifier.align(Alignment.Center), content = { PembelianScreenIcons.loadingSpinner() })
        }
        PembelianDialogs(state, vm)
        // The dialog is closed before the scanned text is passed to checkBarang.
        if (showScanner) ScannerDialog(onDismiss = { showScanner = false }, onResult = { showScanner = false; vm.checkBarang(it) })
        // Drawn last in the Box, so toasts appear above the form and the spinner; state.errorLevel
        // picks their style.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, state.errorLevel) }
    }
}

/**
 * Narrow-screen history. Any dismissal of the sheet calls toggleView, the same call the header
 * button makes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PembelianHistorySheet(state: PembelianState, vm: PembelianViewModel) {
    ModalBottomSheet(onDismissRequest = vm::toggleView, modifier = Modifier.padding(horizontal = CommonUiDimens.spacingXs)) {
        PembelianHistoryPanel(state, vm, false, MobileSheetSearchTermChange(vm), MobileSheetDateFilterChange(vm), MobileSheetStartDateChange(vm), MobileSheetEndDateChange(vm))
        // Placed inside the sheet content, so it also runs each time the sheet opens, besides
        // every change of the search text.
        LaunchedEffect(state.searchTerm, block = MobileSheetLoadHistory(vm))
    }
}

/** Filters, totals and the pages of past purchases; rows expand to their lines. */
@Composable
private fun PembelianHistoryPanel(
    state: PembelianState,
    vm: PembelianViewModel,
    isWide: Boolean,
    onSearch: (String) -> Unit,
    onDateFilter: (String) -> Unit,
    onStartDate: (String) -> Unit,
    onEndDate: (String) -> Unit,
) {
    // Id of the one expanded row, or null for none. It is remembered here, so it is lost when the
    // panel leaves the composition, for example when the sheet closes.
    val expandedId = remember { mutableStateOf<String?>(null) }
    // Passed on as State, so the row content reads the current width flag when it draws.
    val wide = rememberUpdatedState(isWide)
    // A missing result shows as an empty list.
    val items = state.historyResult?.items ?: emptyList()
    // Built on every recomposition; the LazyColumn calls it once per visible row, with that row's
    // index.
    val content = PembelianHistoryItemContent(items, expandedId, vm::openDetail, state.historyDetails, wide, vm::editHistory, vm::deleteHistory, vm::undeleteHistory)
    Column(modifier = Modifier.fillMaxWidth().padding(top = CommonUiDimens.spacingXs), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.weight(1f)) {
                CommonCompactOutlinedInput(
                    value = state.searchTerm, onValueChange = onSearch, placeholder = "Cari no. transaksi / supplier",
                    modifier = Modifier.fillMaxWidth(),
                    trailingIcon = if (isWide) PembelianScreenIcons.searchIcon else PembelianScreenIcons.narrowHistorySearchIcon
                )
            }
            // The period dropdown gets 0.6 against the search field's 1, so about three eighths of
            // the row.
            PembelianDropdown("Periode", state.historyDateFilter, state.historyDateOptions, onDateFilter, Modifier.weight(0.6f))
        }
        // Only the exact option text "Custom" opens the date inputs; the dates are plain text in
        // the shown format and are not parsed here.
        if (state.historyDateFilter == "Custom") {
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                CommonCompactOutlinedInput(state.historyStartDate, onStartDate, "Dari (yyyy-mm-dd)", Modifier.weight(1f))
                CommonCompactOutlinedInput(state.historyEndDate, onEndDate, "Sampai (yyyy-mm-dd)", Modifier.weight(1f))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            // The three sums are shown as they come from state; nothing is added up here.
            BadgeBox("Total: ${formatCurrency(state.totalHistorySum)}", MaterialTheme.colorScheme.primary)
            BadgeBox("Bayar: ${formatCurrency(state.totalPaidSum)}", MaterialTheme.colorScheme.secondary)
            BadgeBox("Hutang: ${formatCurrency(state.totalUnpaidSum)}", MaterialTheme.colorScheme.error)
        }
        // With fill = false a short list takes only the height it needs, while a long one still
        // stops at the remaining height, so the pager below stays on screen.
        LazyColumn(modifier = Modifier.weight(1f, fill = false)) {
            // Lazy list keys must be unique. Each row uses its id, or its noTrx when the id is
            // blank, or an empty string when both are missing, so no two rows may fall back to the
            // same value.
            items(
                count = items.size,
                key = ItemKeyLambda({ it.id.ifBlank { it.noTrx ?: "" } }, items),
                contentType = ItemContentTypeLambda(NullContentType, items)
            ) { index -> content(this, index); HorizontalDivider() }
        }
        // With no result the pager counts one page.
        val pages = state.historyResult?.totalPages ?: 1
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Prev is off on page 1 and Next is off from the last page on. At page 3 of 3, Next is
            // off and Prev asks for page 2; with 0 pages, page 1 has both off.
            CommonCompactOutlinedButton("Prev", { vm.onPageChange(state.currentPage - 1) }, isEnabled = state.currentPage > 1)
            Text("Page ${state.currentPage} of $pages", style = MaterialTheme.typography.labelMedium)
            CommonCompactOutlinedButton("Next", { vm.onPageChange(state.currentPage + 1) }, isEnabled = state.currentPage < pages)
        }
    }
}

/** Supplier (with its finder) and the location the goods go to. */
@Composable
internal fun PembelianSupplierRow(state: PembelianState, vm: PembelianViewModel, modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
        // The field is read-only; clicking the box or its search icon opens the supplier finder.
        // With no supplier picked, the text is just the separator between two empty parts.
        Box(modifier = Modifier.weight(1f).clickable(onClick = vm::openFindSupplier)) {
            CommonCompactOutlinedInput(
                value = "${state.beliHead.kodeSupplier ?: ""} - ${state.beliHead.namaSupplier ?: ""}", onValueChange = {},
                label = "Supplier", readOnly = true, modifier = Modifier.fillMaxWidth(),
                trailingIcon = { IconButton(onClick = vm::openFindSupplier, content = PembelianScreenIcons.searchIcon) }
            )
        }
        // The dropdown lists each location's kode and passes the chosen kode, not the location, to
        // onLokasiChange.
        PembelianDropdown("Lokasi", state.selectedLokasi, state.listLokasi.map { it.kode }, vm::onLokasiChange, Modifier.weight(0.5f))
    }
}

/** Item code: Enter looks it up; the QrCode button scans one ([onScan]). */
@Composable
internal fun PembelianKodeField(
    state: PembelianState, vm: PembelianViewModel, focus: PembelianFocus,
    scanIcon: @Composable () -> Unit, onScan: () -> Unit, modifier: Modifier
) {
    // Both handlers are remembered per view model, so the field gets the same objects on every
    // recomposition. The barcode requester attached here is the one the screen focuses first.
    CommonCompactOutlinedInput(
        value = state.inputKodeBrg, onValueChange = remember(vm) { PembelianKodeInputChange(vm) }, label = "Kode Barang",
        modifier = modifier.focusRequester(focus.barcode).onPreviewKeyEvent(remember(vm) { PembelianEnterCheckBarang(vm) }),
        trailingIcon = { IconButton(onClick = onScan, content = scanIcon) }
    )
}

/** The item being entered, with its last purchase price. */
@Composable
internal fun PembelianSelectedInfo(state: PembelianState) {
    // Draws nothing until an item is chosen; the price shown is initialHPP, labelled with the
    // item's base unit.
    val barang = state.selectedBarang ?: return
    Text(
        "${barang.nama ?: ""} · HPP terakhir ${formatCurrency(state.initialHPP)} / ${barang.satuan ?: ""}",
        style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary
    )
}

/** Enter moves on to [target] (Satuan to Qty, Qty to HPP). */
internal fun pembelianEnterFocus(vm: PembelianViewModel, target: FocusTarget): (KeyEvent) -> Boolean = { e ->
    (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter)).also {
        // Acts only on key-down of Enter or NumPadEnter and then returns true, so the field never
        // receives that Enter; key-up and all other keys return false and pass through.
        if (it) vm.updateFocusTarget(target)
    }
}

/** The unit bought: the item's base unit or one of its multi-price units. */
@Composable
internal fun PembelianSatuanField(state: PembelianState, vm: PembelianViewModel, focus: PembelianFocus, modifier: Modifier) {
    // Base unit first, then each multi-price unit, with null units dropped. Repeats are kept: base
    // PCS plus multi-price PCS and BOX lists PCS, PCS, BOX. With no item selected, only the
    // multi-price units remain.
    val units = listOfNotNull(state.selectedBarang?.satuan) + state.listMultiPrice.mapNotNull { it.satuan }
    // An unset satuan2 shows as empty; Enter here sets the Qty target.
    PembelianDropdown("Satuan", state.satuan2 ?: "", units, vm::onSatuanChange, modifier, focus.satuan, pembelianEnterFocus(vm, FocusTarget.Qty))
}

/**
 * Shows a Double as a whole number and parses typed text back. Zero shows as an empty field, and
 * other values lose their fraction, so 1500.75 shows 1500. Input keeps only digits: "1.500"
 * becomes 1500.0, a minus sign is dropped, and text with no digits gives 0.0. A given focus
 * requester is attached before the key handler.
 */
@Composable
internal fun PembelianNumberField(
    label: String, value: Double, onValueChange: (Double) -> Unit, modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null, onKey: (KeyEvent) -> Boolean = { false }
) {
    CommonCompactOutlinedInput(
        value = if (value == 0.0) "" else value.toLong().toString(),
        onValueChange = { onValueChange(it.filter(Char::isDigit).toDoubleOrNull() ?: 0.0) },
        label = label, textAlign = TextAlign.End, visualTransformation = ThousandSeparatorTransformation(),
        modifier = (focusRequester?.let { modifier.focusRequester(it) } ?: modifier).onPreviewKeyEvent(onKey)
    )
}

/**
 * Read-only picker: the field cannot be typed into and the menu opens only from the arrow button.
 * Picking an option closes the menu before onSelect runs, and the arrow's description reuses the
 * label.
 */
@Composable
internal fun PembelianDropdown(
    label: String, value: String, options: List<String>, onSelect: (String) -> Unit,
    modifier: Modifier = Modifier, focusRequester: FocusRequester? = null, onKey: (KeyEvent) -> Boolean = { false }
) {
    // Each dropdown instance keeps its own open flag.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        CommonCompactOutlinedInput(
            value = value, onValueChange = {}, label = label, readOnly = true,
            modifier = (focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier).fillMaxWidth().onPreviewKeyEvent(onKey),
            trailingIcon = { IconButton(onClick = { expanded = true }) { Icon(Icons.Default.ArrowDropDown, contentDescription = label) } }
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { DropdownMenuItem(text = { Text(it) }, onClick = { expanded = false; onSelect(it) }) }
        }
    }
}

/** The lines bought, each with its edit and remove buttons. */
@Composable
internal fun PembelianCartList(state: PembelianState, vm: PembelianViewModel, modifier: Modifier) {
    CommonSurfaceCard(modifier = modifier) {
        LazyColumn(modifier = Modifier.padding(CommonUiDimens.spacingXs)) {
            // Rows have no key, so they are tracked by position; edit and remove pass that index
            // to the view model.
            itemsIndexed(state.cartItems) { index, item ->
                val konv = item.konversi ?: 1.0
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("${index + 1}. ${item.namaBarang ?: ""}", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                        // Quantity and price are shown converted by konversi, with 1 when it is
                        // null. Qty 24 with konversi 12 shows 2 of satuan2, at hpp 1000 times 12,
                        // so 12000. The discount part appears only when subDiscount is above zero.
                        Text(
                            "${item.kodeBarang} · ${formatNumber((item.qty ?: 0.0) / konv)} ${item.satuan2 ?: ""} x ${formatCurrency((item.hpp ?: 0.0) * konv)}" +
                                if ((item.subDiscount ?: 0.0) > 0) " · Disc ${formatCurrency(item.subDiscount)}" else "",
                            style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The row total is subTotal as stored on the item, not worked out from the
                    // figures beside it.
                    Text(formatCurrency(item.subTotal), fontWeight = FontWeight.Bold)
                    IconButton(onClick = { vm.openEditItem(index) }, modifier = Modifier.size(32.dp), content = PembelianScreenIcons.cartEditIcon)
                    IconButton(onClick = { vm.removeCartItem(index) }, modifier = Modifier.size(32.dp), content = PembelianScreenIcons.cartDeleteIcon)
                }
                HorizontalDivider()
            }
        }
    }
}

/** Totals, closing discount, payment and, while something stays owed, the days until it is due. */
@Composable
internal fun PembelianPaymentPanel(state: PembelianState, vm: PembelianViewModel, focus: PembelianFocus, modifier: Modifier) {
    // Read-only row: label on the left and formatted amount on the right, both bold or both
    // normal.
    val line: @Composable (String, Double, Boolean) -> Unit = { label, value, bold ->
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
            Text(formatCurrency(value), fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
        }
    }
    CommonSurfaceCard(modifier = modifier) {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            line("Subtotal", state.subtotalAll, false)
            line("Diskon Item", state.discountAll, false)
            // No key handler is given, so Enter here does not move focus.
            PembelianNumberField("Potongan Akhir", state.beliHead.discAkhir ?: 0.0, vm::onDiscAkhirChange, Modifier.fillMaxWidth(), focus.discAkhir)
            line("Grand Total", state.grandTotal, true)
            // Tunai and Non Tunai share one Enter handler, built from the current state and view
            // model.
            PembelianNumberField("Tunai", state.beliHead.tunai ?: 0.0, vm::onTunaiChange, Modifier.fillMaxWidth(), focus.tunai, PembelianEnterFocusOrSave(state, vm))
            PembelianNumberField("Non Tunai", state.beliHead.nonTunai ?: 0.0, vm::onNonTunaiChange, Modifier.fillMaxWidth(), focus.nonTunai, PembelianEnterFocusOrSave(state, vm))
            // A positive sisa gets the first label; zero or below gets the other, shown as its
            // absolute value, so sisa -5000 shows 5000.
            line(if (state.sisa > 0) "Sisa (Hutang)" else "Kembali", kotlin.math.abs(state.sisa), true)
            // The due-days field exists only while sisa is positive; otherwise focus.jatuhTempo is
            // left unattached.
            if (state.sisa > 0) {
                // Days are an Int passed through the Double field. Digits-only input keeps the
                // value whole, and toInt clamps an overly long entry to Int.MAX_VALUE.
                PembelianNumberField(
                    "Jatuh Tempo (hari)", state.inputJatuhTempoDays.toDouble(), { vm.onJatuhTempoDaysChange(it.toInt()) },
                    Modifier.fillMaxWidth(), focus.jatuhTempo, remember(vm) { PembelianEnterSaveTransaction(vm) }
                )
            }
            // Disabled while the cart is empty; isLoading drives the button's busy look.
            CommonPrimaryButton("SIMPAN", vm::saveTransaction, enabled = state.cartItems.isNotEmpty(), isLoading = state.isLoading)
        }
    }
}

/** The add-to-master button next to the item code. */
@Composable
internal fun PembelianAddMasterButton(vm: PembelianViewModel, icon: @Composable () -> Unit) {
    // The icon is supplied by the caller; the click goes to vm::openAddBarang.
    IconButton(onClick = vm::openAddBarang, content = icon)
}

@Composable
internal fun PembelianAddButton(vm: PembelianViewModel, modifier: Modifier = Modifier) {
    // Enabled only once an item is selected. It reads vm.state directly rather than taking the
    // state as a parameter.
    CommonCompactButton("Tambah", vm::addItem, modifier = modifier, icon = Icons.Default.Add, enabled = vm.state.selectedBarang != null)
}
