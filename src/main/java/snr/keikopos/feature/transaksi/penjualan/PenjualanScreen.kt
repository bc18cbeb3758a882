/*
 * Builds the sales screen around one PenjualanViewModel and one PenjualanFocus, both kept with
 * remember so they last as long as this composition. Every section reads the view model's single
 * state object and calls the view model back, while keys reach PenjualanKeyHandler before any
 * field through onPreviewKeyEvent. Focus runs in a loop. The view model names a FocusTarget, the
 * LaunchedEffect requests that field and clears the target, and each field reports its own focus
 * back through onFocused, which PayButton uses for its colour. Scanning takes two steps: a scan
 * button stores a callback in onScanned, which shows ScannerDialog, and the result is written into
 * the Kode or customer field and submitted the way Enter on that field is.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.delay
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.shared.SnackbarMessageEffect
import snr.keikopos.feature.tools.scanner.ScannerDialog
import snr.keikopos.feature.transaksi.penjualan.PenjualanState.FocusTarget
import snr.keikopos.feature.transaksi.penjualan.ui.ComposableSingletonsComponents
import snr.keikopos.feature.transaksi.penjualan.ui.PenjualanHistoryActions
import snr.keikopos.feature.transaksi.penjualan.ui.PenjualanHistoryPanel
import snr.keikopos.feature.transaksi.penjualan.ui.PenjualanHistorySheet
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonTopBarGradient
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.LocalIsWideScreen
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.toDoubleLocale

/** One FocusRequester per field the sale can send focus to. */
internal class PenjualanFocus {
    /**
     * One requester is built for every FocusTarget entry, None included, so a lookup never misses.
     * A requester whose field is not on screen can throw on requestFocus, which is why the screen
     * wraps that call in runCatching.
     */
    private val requesters = FocusTarget.entries.associateWith { FocusRequester() }
    /**
     * getValue cannot fail here, since every entry was mapped when the class was built.
     */
    operator fun get(target: FocusTarget): FocusRequester = requesters.getValue(target)
}

/**
 * The sales screen: the sale (landscape on a wide screen, portrait on a narrow one), the history
 * (F1), its dialogs and toasts. Keys go through [PenjualanKeyHandler]; Esc with items in the cart
 * asks before leaving through [onBackClick].
 */
@Composable
fun PenjualanScreen(onBackClick: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    // Created once. The switcher and session are the ones current at first composition, and the
    // view model keeps its own coroutine scope.
    val vm = remember { PenjualanViewModel(switcher, session) }
    // Reading vm.state here subscribes this composition, so each copy the view model assigns
    // redraws the screen.
    val state = vm.state
    val isWide = LocalIsWideScreen.current
    val focus = remember { PenjualanFocus() }
    val snackbar = remember { SnackbarHostState() }
    // The level is copied out when a toast is shown, because the state's toast is cleared right
    // after while the snackbar is still on screen.
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    // Non-null while a scan is waiting; it holds the action to run on the scanned code.
    var onScanned by remember { mutableStateOf<((String) -> Unit)?>(null) }
    // Esc and the back arrow share this. With items in the cart it only opens the cancel
    // confirmation, flagged to close the screen; an empty cart leaves at once.
    val onBack = { if (state.cartItems.isNotEmpty()) vm.confirmCancel(true) else onBackClick() }

    // Keyed on the target, so it runs each time the view model names a new one. clearFocusTarget
    // puts the target back to None, so naming the same field again later restarts the effect.
    LaunchedEffect(state.focusRequesterTarget) {
        val target = state.focusRequesterTarget
        if (target != FocusTarget.None) {
            // The short wait gives a field that has only just appeared, such as one in a newly
            // opened dialog, time to attach its requester before focus is asked for.
            delay(30)
            // runCatching absorbs the failure when the named field is not on screen, for example a
            // card field while isCardPayment is off.
            runCatching { focus[target].requestFocus() }
            vm.clearFocusTarget()
        }
    }
    SnackbarMessageEffect(state.toastMessage, snackbar) { toastLevel = state.toastLevel; vm.consumeToast() }

    // The Kode scan writes the code into the field and then adds it, as Enter on the field does.
    // The customer scan does the same with the customer code.
    val scanKode = { onScanned = { code: String -> vm.onKodeInputChange(code); vm.addFromKodeInput() } }
    val scanCustomer = { onScanned = { code: String -> vm.onCustomerKodeChange(code); vm.addCustomerFromKodeInput() } }

    // onPreviewKeyEvent on the outermost box sees each key before the focused field does. The
    // handler is given the requesters it moves focus to directly, alongside the state and view
    // model.
    CommonGradientBackground(
        Modifier.onPreviewKeyEvent(
            PenjualanKeyHandler(
                state, vm, focus[FocusTarget.NoHp], focus[FocusTarget.Customer], focus[FocusTarget.DiscAkhir],
                focus[FocusTarget.Cash], focus[FocusTarget.Simpan], focus[FocusTarget.Cetak], focus[FocusTarget.Pending],
                focus[FocusTarget.Harga], focus[FocusTarget.Disc], onBack
            )
        )
    ) {
        Column(Modifier.fillMaxSize()) {
            // Sets the content colour so the top bar's icons and text use onBackground over the
            // gradient.
            CommonTopBarGradient { CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
                Row(Modifier.padding(horizontal = CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack, content = ComposableSingletonsPenjualanScreen.backIcon)
                    Text("Penjualan", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    // The sale number takes the spare width and one line, so the shortcut hint and
                    // history button keep their place.
                    Text("  ${state.noTrx}", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f), maxLines = 1)
                    // The shortcut hint appears only on wide screens.
                    if (isWide) Text(
                        "F2 Batal · F3 Edit · F4 Pelanggan · F5 Cari · F9/F10 Pending · F11 Disc · F12 Bayar",
                        style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline
                    )
                    TextButton(onClick = vm::toggleHistory) {
                        Icon(Icons.Default.History, contentDescription = null)
                        Text(" Riwayat (F1)")
                    }
                }
            } }
            // Keyed on vm, so the action set is built once and the history panel gets the same
            // object on each recomposition.
            val desktopActions = remember(vm) {
                PenjualanHistoryActions(
                    HistoryDateFilterChangeDesktopFunction(vm), HistoryStartDateChangeDesktopFunction(vm), HistoryEndDateChangeDesktopFunction(vm),
                    HistorySearchQueryChangeDesktopFunction(vm), HistorySearchCategoryChangeDesktopFunction(vm), HistoryExpandDesktopFunction(vm),
                    ApplyHistoryFunction(vm), EditHistoryFunction(vm), DeleteHistoryDesktopFunction(vm), UndeleteHistoryDesktopFunction(vm), ReprintHistoryDesktopFunction(vm)
                )
            }
            when {
                // The order matters. On a wide screen an open history replaces the sale entirely;
                // on a narrow one the sale stays, and the history comes as a sheet drawn further
                // down.
                state.showHistory && isWide -> PenjualanHistoryPanel(
                    state, desktopActions, focus[FocusTarget.History], Modifier.weight(1f).fillMaxWidth().padding(CommonUiDimens.spacingSm)
                )
                isWide -> PenjualanLandscape(state, vm, focus, scanKode, scanCustomer)
                else -> PenjualanPortrait(state, vm, focus, scanKode, scanCustomer)
            }
        }
        // Narrow screens: the history sheet is drawn over the sale, and dismissing it calls
        // toggleHistory, which closes it and sends focus back to Kode.
        if (state.showHistory && !isWide) {
            // A separate action set for the sheet; apply and edit use the same functions as the
            // wide panel.
            val mobileActions = remember(vm) {
                PenjualanHistoryActions(
                    HistoryDateFilterChangeFunction(vm), HistoryStartDateChangeFunction(vm), HistoryEndDateChangeFunction(vm),
                    HistorySearchQueryChangeFunction(vm), HistorySearchCategoryChangeFunction(vm), HistoryExpandFunction(vm),
                    ApplyHistoryFunction(vm), EditHistoryFunction(vm), DeleteHistoryFunction(vm), UndeleteHistoryFunction(vm),
                    ReprintHistoryFunction(vm)
                )
            }
            PenjualanHistorySheet(state, mobileActions, focus[FocusTarget.History], onDismiss = vm::toggleHistory)
        }
        // Dialogs are drawn after the content. PenjualanDialogs gets onBackClick itself rather
        // than onBack.
        PenjualanDialogs(state, vm, onClose = onBackClick)
        PpobDialogs(state, vm)
        // ScannerDialog clears onScanned before handling the result, so the dialog is gone even if
        // handling starts another action.
        onScanned?.let { handle ->
            ScannerDialog(onDismiss = { onScanned = null }, onResult = { onScanned = null; handle(it) })
        }
        // Toasts are drawn last in the box, with the level captured when the toast was shown.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, toastLevel) }
    }
}

/**
 * A field that [PenjualanState.focusRequesterTarget] can focus and that records itself as
 * activeFocus; an amount of "0" shows empty, so typing starts a new number.
 */
@Composable
internal fun PenjualanField(
    value: String, onChange: (String) -> Unit, label: String, target: FocusTarget, vm: PenjualanViewModel,
    focus: PenjualanFocus, modifier: Modifier = Modifier, numeric: Boolean = false, trailing: (@Composable () -> Unit)? = null
) {
    // A numeric field holding "0" is drawn empty with a "0" placeholder, so the first key typed
    // replaces the zero rather than adding to it. Numeric fields also align right. Focusing a
    // field reports it to the view model as activeFocus.
    CommonCompactOutlinedInput(
        if (numeric && value == "0") "" else value, onChange, label,
        modifier.focusRequester(focus[target]).onFocusChanged { if (it.isFocused) vm.onFocused(target) },
        placeholder = if (numeric) "0" else null, textAlign = if (numeric) TextAlign.End else TextAlign.Start, trailingIcon = trailing
    )
}

/** A read-only field with a menu of [options]; Enter or Down opens it. */
@Composable
internal fun <T> PenjualanDropdown(
    label: String, value: String, options: List<T>, text: (T) -> String, onSelect: (T) -> Unit,
    modifier: Modifier = Modifier, fieldModifier: Modifier = Modifier
) {
    // The open flag lives here, not in PenjualanState, so the key handler and view model never see
    // it.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        // Read-only with an empty onChange; the value changes only through onSelect.
        CommonCompactOutlinedInput(
            value, {}, label,
            fieldModifier.fillMaxWidth().onPreviewKeyEvent {
                // The screen's key handler sees these keys first. Returning true here keeps Enter
                // and Down from the field itself, and other keys pass on.
                if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.DirectionDown)) { open = true; true } else false
            },
            readOnly = true,
            trailingIcon = { IconButton(onClick = { open = true }) { Icon(Icons.Default.ArrowDropDown, contentDescription = null) } }
        )
        DropdownMenu(open, { open = false }) {
            // Picking an option closes the menu before onSelect runs.
            options.forEach { o -> DropdownMenuItem(text = { Text(text(o)) }, onClick = { open = false; onSelect(o) }) }
        }
    }
}

/** Kode (with scan and find), quantity, and where the settings ask for them price, discount and unit. */
@Composable
internal fun ItemEntrySection(
    state: PenjualanState, vm: PenjualanViewModel, focus: PenjualanFocus, onScan: () -> Unit, onFind: () -> Unit
) {
    Column(Modifier.padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
            // Kode takes twice the width of a unit-weight field. Its trailing buttons are the scan
            // and find actions passed in.
            PenjualanField(state.kodeInput, vm::onKodeInputChange, "Kode / Barcode", FocusTarget.Kode, vm, focus, Modifier.weight(2f)) {
                Row {
                    IconButton(onClick = onScan, content = ComposableSingletonsPenjualanScreen.qrCodeIcon)
                    IconButton(onClick = onFind, content = ComposableSingletonsPenjualanScreen.searchIcon)
                }
            }
            PenjualanField(state.qtyInput, vm::onQtyInputChange, "Qty", FocusTarget.Qty, vm, focus, Modifier.weight(0.7f), numeric = true)
            // The unit menu appears only for an active item with more than one unit. Its requester
            // sits on the field, so focus can be sent to Satuan.
            if (state.activeBarang != null && state.availableSatuan.size > 1) {
                PenjualanDropdown(
                    "Satuan", state.selectedSatuan, state.availableSatuan, { it.satuan ?: "" }, vm::onSatuanSelected,
                    Modifier.weight(1f), Modifier.focusRequester(focus[FocusTarget.Satuan])
                )
            }
            // The price and discount fields follow the same settings flags that selectBarang uses
            // to choose where focus goes after an item is found.
            if (state.manualPrice) PenjualanField(state.hargaInput, vm::onHargaInputChange, "Harga", FocusTarget.Harga, vm, focus, Modifier.weight(1f), numeric = true)
            if (!state.autoDisc) PenjualanField(state.itemDiscInput, vm::onItemDiscInputChange, "Disc", FocusTarget.Disc, vm, focus, Modifier.weight(0.8f), numeric = true)
            // The location choice appears only when there is more than one location.
            if (state.availableLokasi.size > 1) {
                PenjualanDropdown("Lokasi", state.selectedLokasi, state.availableLokasi, { it }, vm::onLokasiSelected, Modifier.weight(0.8f))
            }
        }
        // The active item's summary. Its price is hargaInput read back as a number, which is the
        // price for the selected unit.
        state.activeBarang?.let {
            Text("${it.kode} · ${it.nama ?: ""} · ${formatCurrency(state.hargaInput.toDoubleLocale())} / ${state.selectedSatuan}", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** The cart, newest line on top; a click or the pencil edits a line (F3 the top one). */
@Composable
internal fun CartSection(state: PenjualanState, vm: PenjualanViewModel, modifier: Modifier = Modifier) {
    Column(modifier.padding(CommonUiDimens.spacingSm)) {
        Text("Keranjang (${state.cartItems.size})", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        if (state.cartItems.isEmpty()) Text("Belum ada barang. Ketik kode lalu Enter, atau F5 untuk mencari.", color = MaterialTheme.colorScheme.outline)
        LazyColumn {
            // Lines hold a base-unit quantity and a base-unit price, and dividing or multiplying
            // by konversi (1 when null) shows them in the line's unit: qty 24, harga 2000 and
            // konversi 12 show as 2 x 24000.
            itemsIndexed(state.cartItems) { i, item ->
                val k = item.konversi ?: 1.0
                // i is the line's place in cartItems, newest first, and openEditItemAt and
                // removeItem take it as is.
                Row(Modifier.fillMaxWidth().clickable { vm.openEditItemAt(i) }, verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(item.namaBarang ?: item.kodeBarang ?: "", fontWeight = FontWeight.SemiBold)
                        // The discount text appears only when the line's discount is above zero.
                        Text(
                            "${formatDecimal((item.qty ?: 0.0) / k)} ${item.satuan ?: ""} x ${formatCurrency((item.harga ?: 0.0) * k)}" +
                                if ((item.subDiscount ?: 0.0) > 0) " · disc ${formatCurrency(item.subDiscount)}" else "",
                            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // Shows subTotal as stored on the line; nothing is recomputed here.
                    Text(formatCurrency(item.subTotal), fontWeight = FontWeight.Bold)
                    IconButton(onClick = { vm.openEditItemAt(i) }, content = ComposableSingletonsComponents.editItemIcon)
                    IconButton(onClick = { vm.removeItem(i) }, content = ComposableSingletonsComponents.deleteItemIcon)
                }
                HorizontalDivider()
            }
        }
    }
}

/** The customer: code field (Enter looks it up, F4 twice finds), its name and points, and "Tambah Pelanggan". */
@Composable
internal fun CustomerSection(
    state: PenjualanState, vm: PenjualanViewModel, focus: PenjualanFocus, onScan: () -> Unit,
    headerIcon: (@Composable () -> Unit)?, addIcon: @Composable () -> Unit, scanIcon: @Composable () -> Unit, findIcon: @Composable () -> Unit
) {
    Column(Modifier.padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The header icon is optional, so a layout can leave it out.
            headerIcon?.invoke()
            Text(" Pelanggan: ${state.customerNama}", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = vm::openAddCustomer) { addIcon(); Text(" Tambah Pelanggan") }
            IconButton(onClick = vm::toggleCustomerInfo) {
                Icon(if (state.isCustomerInfoExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, contentDescription = null)
            }
        }
        // This field only writes customerKode; looking the code up happens elsewhere.
        PenjualanField(state.customerKode, vm::onCustomerKodeChange, "Kode Pelanggan (F4)", FocusTarget.Customer, vm, focus, Modifier.fillMaxWidth()) {
            Row {
                IconButton(onClick = onScan, content = scanIcon)
                IconButton(onClick = vm::openFindCustomer, content = findIcon)
            }
        }
        // A missing address or phone drops out of the joined line, while the points always show.
        if (state.isCustomerInfoExpanded) {
            val c = state.customerModel
            Text(
                listOfNotNull(c?.alamat, c?.tlp, "Poin ${formatDecimal(state.customerSaldo)}").joinToString(" · "),
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * A label and an amount across the full width. big switches to the headline style and a bold
 * amount, used for TOTAL and for the change.
 */
@Composable
private fun SummaryLine(label: String, value: Double, big: Boolean = false) {
    Row(Modifier.fillMaxWidth()) {
        val style = if (big) MaterialTheme.typography.headlineSmall else MaterialTheme.typography.bodyMedium
        Text(label, Modifier.weight(1f), style = style)
        Text(formatCurrency(value), style = style, fontWeight = if (big) FontWeight.Bold else FontWeight.Normal)
    }
}

/** Totals, the tenders (Tunai / Kartu) and Simpan, Cetak, Pending (Left/Right move between them). */
@Composable
internal fun PaymentSection(state: PenjualanState, vm: PenjualanViewModel, focus: PenjualanFocus) {
    Column(Modifier.padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Pembayaran", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            ComposableSingletonsPenjualanScreen.paymentsIcon()
            TextButton(onClick = ResetTransactionFunction(vm), content = ComposableSingletonsPenjualanScreen.resetButtonContent)
        }
        // Subtotal, item discount (shown only above zero) and grand total are values the state
        // derives; this section only shows them.
        SummaryLine("Subtotal", state.subtotal)
        if (state.discountTotal > 0) SummaryLine("Diskon barang", state.discountTotal)
        // Changing the final discount also refreshes the pole display through
        // onDiscAkhirInputChange.
        PenjualanField(state.discAkhirInput, vm::onDiscAkhirInputChange, "Disc Akhir (F11)", FocusTarget.DiscAkhir, vm, focus, Modifier.fillMaxWidth(), numeric = true)
        SummaryLine("TOTAL", state.grandTotal, big = true)
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            // A chip calls toggleCardPayment only when switching to the other tender, so clicking
            // the active one does nothing.
            FilterChip(!state.isCardPayment, { if (state.isCardPayment) vm.toggleCardPayment() }, { Text("Tunai") })
            FilterChip(state.isCardPayment, { if (!state.isCardPayment) vm.toggleCardPayment() }, { Text("Kartu") })
        }
        // Cash is shown in both modes. In card mode the card amount starts at what cash leaves
        // unpaid.
        PenjualanField(state.cashInput, vm::onCashInputChange, "Tunai (F12)", FocusTarget.Cash, vm, focus, Modifier.fillMaxWidth(), numeric = true)
        // The bank menu's field gets its own requester and focus report, since PenjualanDropdown
        // attaches neither.
        if (state.isCardPayment) {
            PenjualanDropdown(
                "Bank / EDC", state.selectedBank, state.availableBanks, { it }, vm::onBankSelected, Modifier.fillMaxWidth(),
                Modifier.focusRequester(focus[FocusTarget.Bank]).onFocusChanged { if (it.isFocused) vm.onFocused(FocusTarget.Bank) }
            )
            PenjualanField(state.nomorKartu, vm::onNomorKartuChange, "No. Kartu", FocusTarget.NoKartu, vm, focus, Modifier.fillMaxWidth())
            PenjualanField(state.cardInput, vm::onCardInputChange, "Non Tunai", FocusTarget.Card, vm, focus, Modifier.fillMaxWidth(), numeric = true)
        }
        // Point payment is offered only to a named customer (code other than "000") who has
        // points. It uses CommonCompactOutlinedInput directly, so it has no requester and no zero
        // blanking.
        if (state.customerKode != "000" && state.customerSaldo > 0) {
            CommonCompactOutlinedInput(state.pointPayInput, vm::onPointPayInputChange, "Bayar Poin (saldo ${formatDecimal(state.customerSaldo)})", Modifier.fillMaxWidth(), textAlign = TextAlign.End)
        }
        // A negative kembali is a shortfall, shown as "Kurang" with its absolute value: -20000
        // shows Kurang 20000.
        SummaryLine(if (state.kembali >= 0) "Kembali" else "Kurang", kotlin.math.abs(state.kembali), big = true)
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            // Simpan saves without printing, Cetak saves and prints, and Pending asks before
            // parking the sale. All three go through savePendingTransaction.
            PayButton("Simpan", FocusTarget.Simpan, state, vm, focus, Modifier.weight(1f)) { vm.savePendingTransaction(false, false) }
            PayButton("Cetak", FocusTarget.Cetak, state, vm, focus, Modifier.weight(1f)) { vm.savePendingTransaction(false, true) }
            PayButton("Pending", FocusTarget.Pending, state, vm, focus, Modifier.weight(1f)) { vm.savePendingTransaction(true) }
        }
    }
}

/** One of Simpan, Cetak, Pending: in the primary colour while it has the focus. */
@Composable
private fun PayButton(
    text: String, target: FocusTarget, state: PenjualanState, vm: PenjualanViewModel, focus: PenjualanFocus,
    modifier: Modifier, onClick: () -> Unit
) {
    // The focus report drives active, so the lit button is the one focused last, including when
    // Left/Right moved the focus there.
    val m = modifier.focusRequester(focus[target]).onFocusChanged { if (it.isFocused) vm.onFocused(target) }
    val active = state.activeFocus == target
    val colors = MaterialTheme.colorScheme
    // Disabled while a save is loading, which also blocks a second save by click.
    Button(
        onClick, m, enabled = !state.isLoading,
        colors = ButtonDefaults.buttonColors(
            containerColor = if (active) colors.primary else colors.secondaryContainer,
            contentColor = if (active) colors.onPrimary else colors.onSecondaryContainer
        )
    ) { Text(text) }
}
