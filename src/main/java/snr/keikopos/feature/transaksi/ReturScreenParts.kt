/*
 * Provides the building blocks both return screens assemble: a frame with toasts, Esc and the item
 * finder; an entry layout of partner card, item form, cart and payment; a paged history with
 * expandable rows; and a supervisor prompt. The parts hold no business state: values come in from
 * the screen's view model and every edit goes back out through callbacks. ReturEntry bundles the
 * form's fields and ReturFocus its focus requesters. rememberReturFocus turns a named focus target
 * from the view model into a focus request. rememberReturViewModel delays creating the view model
 * until after the first frame, so the screen must cope with it being null at first.
 */
package snr.keikopos.feature.transaksi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.SnackbarMessageEffect
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.formatNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.v_BarangModel

// The parts both return screens (Retur Beli, Retur Jual) are built from; each screen fills them
// from its own view model.

/** A cart or detail line as shown: [qty] of [satuan] at [harga] each. */
internal class ReturLine(val nama: String, val qty: Double, val satuan: String, val harga: Double, val subTotal: Double)

/** Base-unit quantity and price back in the unit the line was entered in. */
internal fun returLine(nama: String?, qty: Double?, satuan: String?, satuan2: String?, harga: Double?, konversi: Double?, subTotal: Double?): ReturLine {
    /**
     * A missing, zero or negative konversi counts as 1, so the line shows the stored figures
     * unchanged and never divides by zero.
     */
    val k = konversi?.takeIf { it > 0.0 } ?: 1.0
    /**
     * Quantity is divided by konversi, price is multiplied by it, and subTotal is left as is. For
     * example, 24 base units at 1,000 with konversi 12 show as 2 at 12,000, still totalling
     * 24,000. satuan2 names the unit when present, else satuan.
     */
    return ReturLine(nama.orEmpty(), (qty ?: 0.0) / k, satuan2 ?: satuan.orEmpty(), (harga ?: 0.0) * k, subTotal ?: 0.0)
}

/** A saved return in the history. */
internal class ReturHistoryInfo(val noTrx: String, val tanggal: String?, val partner: String?, val nominal: Double?, val isDeleted: Boolean)

/** The item-entry fields and what they do; [focus] holds their focus requesters. */
internal class ReturEntry(
    val kode: String,
    val onKodeChange: (String) -> Unit,
    val onKodeKey: (KeyEvent) -> Boolean,
    val namaBarang: String?,
    val satuan: String,
    val satuanOptions: List<String>,
    val onSatuanChange: (String) -> Unit,
    val qty: Double,
    val onQtyChange: (Double) -> Unit,
    val onQtyKey: (KeyEvent) -> Boolean,
    val harga: Double,
    val onHargaChange: (Double) -> Unit,
    val onHargaKey: (KeyEvent) -> Boolean,
    val onFind: () -> Unit,
    val onAdd: () -> Unit,
    val focus: ReturFocus
)

/**
 * One requester per entry field, shared between ReturEntryForm, which attaches them, and
 * rememberReturFocus, which asks them for focus.
 */
internal class ReturFocus {
    val barcode = FocusRequester()
    val satuan = FocusRequester()
    val qty = FocusRequester()
    val harga = FocusRequester()
}

/** Moves the focus to the field a view model's FocusTarget names ([target] is its name), then [onDone]. */
@Composable
internal fun rememberReturFocus(target: String?, onDone: () -> Unit): ReturFocus {
    // Made once per composition so the requesters the form attached stay the ones that get
    // focused.
    val focus = remember { ReturFocus() }
    LaunchedEffect(target) {
        // Only these four names move focus; any other name, or null, returns without calling
        // onDone.
        val requester = when (target) {
            "Barcode" -> focus.barcode
            "Satuan" -> focus.satuan
            "Qty" -> focus.qty
            "Harga" -> focus.harga
            else -> return@LaunchedEffect
        }
        // A field not on screen (history shown) has no node to focus.
        runCatching { requester.requestFocus() }
        // Called after the attempt, whether it failed or not, so the view model can clear the
        // target and the same target can be sent again later.
        onDone()
    }
    return focus
}

/**
 * Builds the view model once the first frame is in place. Its init writes its state from
 * background coroutines at once; a state object made inside a composition not yet applied would
 * lose those writes (no number, supplier or location on the new return).
 */
@Composable
internal fun <T : Any> rememberReturViewModel(create: () -> T): T? {
    // Null until the effect has run, so the caller must handle null for the first frame.
    var viewModel by remember { mutableStateOf<T?>(null) }
    // Keyed on Unit, so create runs once for this composition; a different create lambda passed
    // later is ignored.
    LaunchedEffect(Unit) { viewModel = create() }
    return viewModel
}

/** The screen frame: toasts from the view model, Esc, and the item finder over everything. */
@Composable
internal fun ReturFrame(
    toastMessage: String?,
    toastLevel: ToastLevel,
    consumeToast: () -> Unit,
    onEscape: () -> Unit,
    showFinder: Boolean,
    onCloseFinder: () -> Unit,
    onPick: (v_BarangModel) -> Unit,
    content: @Composable () -> Unit
) {
    val snackbar = remember { SnackbarHostState() }
    // Unlike TrxScreenFrame, the level is not captured: the toast is drawn with whatever
    // toastLevel is current.
    SnackbarMessageEffect(toastMessage, snackbar, consumeToast)
    Box(
        Modifier.fillMaxSize().onPreviewKeyEvent {
            // Watching in preview on the outer Box sees Esc before any focused field does, so Esc
            // works from every field. Esc is consumed and other keys pass on.
            if (it.type == KeyEventType.KeyDown && it.key == Key.Escape) { onEscape(); true } else false
        }
    ) {
        content()
        // Drawn after content and filling the Box, the finder covers the screen while open.
        // Picking an item goes to onPick and closing goes to onCloseFinder.
        if (showFinder) {
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
                CariBarang(showHPP = true, onClose = onCloseFinder, onItemClick = onPick)
            }
        }
        // As the last child of the Box, toasts stay visible over the finder too.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, toastLevel) }
    }
}

/** The entry: wide puts form and cart beside [info] and payment, narrow stacks them in one column. */
@Composable
internal fun ReturEntryLayout(
    wide: Boolean,
    info: @Composable () -> Unit,
    form: @Composable () -> Unit,
    cart: @Composable () -> Unit,
    payment: @Composable () -> Unit
) {
    val spacing = Arrangement.spacedBy(CommonUiDimens.spacingSm)
    // Wide: the left column holds form and cart at about 65% of the width, and the right one holds
    // info and payment at 35%, each scrolling separately.
    if (wide) {
        Row(Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm), horizontalArrangement = spacing) {
            Column(Modifier.weight(0.65f).verticalScroll(rememberScrollState()), verticalArrangement = spacing) { form(); cart() }
            Column(Modifier.weight(0.35f).verticalScroll(rememberScrollState()), verticalArrangement = spacing) { info(); payment() }
        }
    } else {
        // Narrow: one scroll covers info, form, cart and payment in that order. The scroll comes
        // before the padding so the padding scrolls with the content.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingSm), verticalArrangement = spacing) {
            info(); form(); cart(); payment()
        }
    }
}

/** The history: [filter], the rows (a spinner while [isLoading]) and the pages with their total. */
@Composable
internal fun ReturHistoryPanel(
    filter: @Composable () -> Unit,
    isLoading: Boolean,
    isEmpty: Boolean,
    page: Int,
    totalPages: Int,
    total: Double,
    onPageChange: (Int) -> Unit,
    rows: LazyListScope.() -> Unit
) {
    Column(Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
        filter()
        // Weight 1 gives the card the height left between filter and paging, so the LazyColumn has
        // a bounded height to scroll in. The panel must not be put inside another vertical scroll.
        CommonSurfaceCard(Modifier.fillMaxWidth().weight(1f)) {
            // The bar shows while loading without hiding the rows already given.
            if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            // The empty text waits until loading ends, so an empty list still loading shows only
            // the bar.
            if (isEmpty && !isLoading) Text("Belum ada retur", Modifier.padding(CommonUiDimens.spacingMd), color = MaterialTheme.colorScheme.outline)
            LazyColumn(content = rows)
        }
        ReturPaging(page, totalPages, total, onPageChange)
    }
}

/**
 * A title bar that switches between entry and history: showList picks the subtitle (history name
 * or transaction number) and the label of the toggle button, which names the other view.
 */
@Composable
internal fun ReturTopBar(title: String, noTrx: String, showList: Boolean, backIcon: @Composable () -> Unit, onBack: () -> Unit, onToggle: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingXs, vertical = CommonUiDimens.spacingXXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack, content = backIcon)
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            Text(if (showList) "Riwayat $title" else "No. $noTrx", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        CommonCompactOutlinedButton(text = if (showList) "Transaksi Baru" else "Riwayat", onClick = onToggle)
    }
}

/** A read-only field whose value is picked from [options] (value to label); Enter opens the list. */
@Composable
internal fun ReturPicker(
    label: String,
    value: String,
    options: List<Pair<String, String>>,
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
    fieldModifier: Modifier = Modifier
) {
    var open by remember { mutableStateOf(false) }
    // The caller's modifier sizes this Box, and fieldModifier goes on the input itself, where a
    // focus requester belongs.
    Box(modifier) {
        // The field shows the label paired with value, and a value with no pair is shown raw. For
        // example, options [("G01", "Gudang")] show "Gudang" for "G01" but show "G02" as is.
        CommonCompactOutlinedInput(
            value = options.find { it.first == value }?.second ?: value,
            onValueChange = {},
            label = label,
            readOnly = true,
            modifier = fieldModifier.fillMaxWidth().onPreviewKeyEvent {
                // Enter is consumed and opens the list, since the read-only text cannot be edited.
                if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) { open = true; true } else false
            },
            trailingIcon = { IconButton(onClick = { open = true }) { Icon(Icons.Default.ArrowDropDown, contentDescription = "Pilih $label") } }
        )
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // onPick gets the value of the pair, not its label.
            options.forEach { (v, text) ->
                DropdownMenuItem(text = { Text(text) }, onClick = { open = false; onPick(v) })
            }
        }
    }
}

/** A number field in id-ID form ("1.500,5"); [onKey] sees its keys first. */
@Composable
internal fun ReturNumberField(
    label: String,
    value: Double,
    onValueChange: (Double) -> Unit,
    modifier: Modifier = Modifier,
    onKey: (KeyEvent) -> Boolean = { false }
) {
    // The field keeps its own text so partial input such as a trailing comma survives between
    // edits. It starts from value with any dot turned into a comma.
    var text by remember { mutableStateOf(formatInputNumber(value).replace('.', ',')) }
    LaunchedEffect(value) {
        // Rewrites the text only when value changed from outside to something the text does not
        // already parse to, such as the view model setting a new amount. Typing that produced the
        // new value leaves the text alone.
        if (text.toDoubleLocale() != value) text = formatInputNumber(value).replace('.', ',')
    }
    // Typing keeps only digits and the comma, so a pasted "1.500,5" becomes "1500,5" before
    // parsing. The grouping is only drawn by the visual transformation, and onKey sees each key
    // before the field.
    CommonCompactOutlinedInput(
        value = text,
        onValueChange = { typed ->
            text = typed.filter { it.isDigit() || it == ',' }
            onValueChange(text.toDoubleLocale())
        },
        label = label,
        modifier = modifier.onPreviewKeyEvent(onKey),
        textAlign = TextAlign.End,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        visualTransformation = ThousandSeparatorTransformation()
    )
}

/** Who the return is with and from which location; it folds to one line. */
@Composable
internal fun ReturPartnerCard(
    label: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    partner: String?,
    partners: List<Pair<String, String>>,
    onPartnerChange: (String) -> Unit,
    lokasi: String,
    lokasiList: List<Pair<String, String>>,
    onLokasiChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    CommonSurfaceCard(modifier) {
        Column(Modifier.padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            // The whole header row toggles folding. When folded it shows partner and lokasi as raw
            // values, not the labels the pickers show.
            Row(Modifier.fillMaxWidth().clickable(onClick = onToggle), verticalAlignment = Alignment.CenterVertically) {
                Text("$label & Lokasi", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                if (!expanded) Text("${partner.orEmpty()} · $lokasi", style = MaterialTheme.typography.bodySmall)
                Icon(if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, contentDescription = null)
            }
            if (expanded) {
                ReturPicker(label, partner.orEmpty(), partners, onPartnerChange)
                ReturPicker("Lokasi", lokasi, lokasiList, onLokasiChange)
            }
        }
    }
}

/** Code, unit, quantity and price of the next item: in one row when [wide], else stacked. */
@Composable
internal fun ReturEntryForm(
    e: ReturEntry,
    wide: Boolean,
    qrIcon: @Composable () -> Unit,
    searchIcon: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each field is a lambda taking a Modifier, so the same field can sit weighted in a row or
    // full width in the stacked layout. onKodeKey sees the code field's keys before the field
    // does.
    val kode = @Composable { m: Modifier ->
        CommonCompactOutlinedInput(
            value = e.kode,
            onValueChange = e.onKodeChange,
            label = "Kode / Barcode",
            modifier = m.focusRequester(e.focus.barcode).onPreviewKeyEvent(e.onKodeKey),
            trailingIcon = { Row { Box(Modifier.padding(top = CommonUiDimens.spacingSm)) { qrIcon() }; IconButton(onClick = e.onFind, content = searchIcon) } }
        )
    }
    // The unit list uses each option as its own label, and the focus requester goes on the input
    // rather than the weighted Box.
    val satuan = @Composable { m: Modifier ->
        ReturPicker("Satuan", e.satuan, e.satuanOptions.map { it to it }, e.onSatuanChange, m, Modifier.focusRequester(e.focus.satuan))
    }
    // Quantity and price take their key handlers from the entry, so the view model decides what
    // their keys do.
    val qty = @Composable { m: Modifier -> ReturNumberField("Qty", e.qty, e.onQtyChange, m.focusRequester(e.focus.qty), e.onQtyKey) }
    val harga = @Composable { m: Modifier -> ReturNumberField("Harga", e.harga, e.onHargaChange, m.focusRequester(e.focus.harga), e.onHargaKey) }
    CommonSurfaceCard(modifier) {
        Column(Modifier.padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            // Shows the found item's name, or a hint in the outline colour while no item is set.
            Text(
                e.namaBarang ?: "Scan / ketik kode barang, Enter",
                style = MaterialTheme.typography.titleSmall,
                color = if (e.namaBarang == null) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.onSurface
            )
            if (wide) {
                Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
                    // Weights 2 : 1.2 : 0.7 : 1.2 share the width left after the Tambah button
                    // among code, unit, quantity and price.
                    kode(Modifier.weight(2f)); satuan(Modifier.weight(1.2f)); qty(Modifier.weight(0.7f)); harga(Modifier.weight(1.2f))
                    CommonCompactButton(text = "Tambah", onClick = e.onAdd, leadingIcon = Icons.Default.Add)
                }
            } else {
                // Stacked: the code is full width, unit and quantity sit side by side, then come
                // the price and a full-width button.
                kode(Modifier.fillMaxWidth())
                Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                    satuan(Modifier.weight(1f)); qty(Modifier.weight(1f))
                }
                harga(Modifier.fillMaxWidth())
                CommonCompactButton(text = "Tambah", onClick = e.onAdd, leadingIcon = Icons.Default.Add, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * onRemove gets the line's position in lines, so the list the caller removes from must be the one
 * shown.
 */
@Composable
internal fun ReturCart(lines: List<ReturLine>, deleteIcon: @Composable () -> Unit, onRemove: (Int) -> Unit, modifier: Modifier = Modifier) {
    CommonSurfaceCard(modifier) {
        Column(Modifier.padding(CommonUiDimens.spacingSm)) {
            Text("Barang diretur (${lines.size})", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            if (lines.isEmpty()) Text("Belum ada barang", color = MaterialTheme.colorScheme.outline, modifier = Modifier.padding(vertical = CommonUiDimens.spacingXs))
            lines.forEachIndexed { i, line ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ReturLineText(line, Modifier.weight(1f))
                    IconButton(onClick = { onRemove(i) }, content = deleteIcon)
                }
                HorizontalDivider()
            }
        }
    }
}

/**
 * Shared by the cart and the expanded history row. The name sits on one line, cut with an
 * ellipsis, then quantity, unit and unit price follow, with the stored subtotal on the right.
 */
@Composable
private fun ReturLineText(line: ReturLine, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(line.nama, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${formatNumber(line.qty)} ${line.satuan} x ${formatCurrency(line.harga)}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(formatCurrency(line.subTotal), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/** Total, its non-cash part (typed) and the cash rest, and the save button. */
@Composable
internal fun ReturPayment(total: Double, nonTunai: Double, tunai: Double, onNonTunaiChange: (Double) -> Unit, isSaving: Boolean, onSave: () -> Unit, modifier: Modifier = Modifier) {
    // The typed non-cash part goes back through onNonTunaiChange, while tunai is computed by the
    // caller and only shown.
    CommonSurfaceCard(modifier) {
        Column(Modifier.padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            ReturAmount("Total Retur", total, bold = true)
            ReturNumberField("Non Tunai", nonTunai, onNonTunaiChange, Modifier.fillMaxWidth())
            ReturAmount("Tunai", tunai)
            // Saving is offered only for a positive total, and the button shows progress while
            // isSaving.
            CommonPrimaryButton(text = "SIMPAN", onClick = onSave, enabled = total > 0.0, isLoading = isSaving)
        }
    }
}

@Composable
private fun ReturAmount(label: String, value: Double, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text(formatCurrency(value), fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal, style = if (bold) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium)
    }
}

/** Search, date filter and the custom range of the history; in one row when [wide]. */
@Composable
internal fun ReturHistoryFilter(
    wide: Boolean,
    searchTerm: String,
    onSearchTermChange: (String) -> Unit,
    dateFilter: String,
    dateOptions: List<String>,
    onDateFilterChange: (String) -> Unit,
    startDate: String,
    onStartDateChange: (String) -> Unit,
    endDate: String,
    onEndDateChange: (String) -> Unit,
    onSearch: () -> Unit,
    searchIcon: @Composable () -> Unit,
    searchButtonIcon: @Composable () -> Unit
) {
    // Enter in the search field runs onSearch and is consumed, while typing alone only updates the
    // term.
    val search = @Composable { m: Modifier ->
        CommonCompactOutlinedInput(
            value = searchTerm,
            onValueChange = onSearchTermChange,
            placeholder = "Cari no. transaksi / nama",
            modifier = m.onPreviewKeyEvent {
                if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) { onSearch(); true } else false
            },
            trailingIcon = { Row { Box(Modifier.padding(top = CommonUiDimens.spacingSm)) { searchIcon() }; IconButton(onClick = onSearch, content = searchButtonIcon) } }
        )
    }
    // Each period serves as its own value and label.
    val filter = @Composable { m: Modifier -> ReturPicker("Periode", dateFilter, dateOptions.map { it to it }, onDateFilterChange, m) }
    // Only the "Custom" period adds the start and end fields, whose text is passed on as typed.
    val custom = dateFilter == "Custom"
    val start = @Composable { m: Modifier -> CommonCompactOutlinedInput(startDate, onStartDateChange, "Dari (yyyy-MM-dd)", m) }
    val end = @Composable { m: Modifier -> CommonCompactOutlinedInput(endDate, onEndDateChange, "Sampai (yyyy-MM-dd)", m) }
    if (wide) {
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
            // Wide: search takes twice the period field's share of the row.
            search(Modifier.weight(2f)); filter(Modifier.weight(1f))
            if (custom) { start(Modifier.weight(1f)); end(Modifier.weight(1f)) }
        }
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            search(Modifier.fillMaxWidth()); filter(Modifier.fillMaxWidth())
            if (custom) Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) { start(Modifier.weight(1f)); end(Modifier.weight(1f)) }
        }
    }
}

/**
 * One saved return: a table row when [wide], else a card. The eye opens its lines; a deleted
 * return shows struck through with restore in place of delete.
 */
@Composable
internal fun ReturHistoryRow(
    wide: Boolean,
    info: ReturHistoryInfo,
    expanded: Boolean,
    details: List<ReturLine>?,
    onExpand: () -> Unit,
    expandIcon: @Composable () -> Unit,
    onDelete: () -> Unit,
    deleteIcon: @Composable () -> Unit,
    onUndelete: () -> Unit,
    restoreIcon: @Composable () -> Unit
) {
    // Deleted returns strike through the number and the amount only.
    val strike = if (info.isDeleted) TextDecoration.LineThrough else TextDecoration.None
    // Expand comes first, then delete or restore, and the same buttons go into both layouts.
    val actions = @Composable {
        IconButton(onClick = onExpand, content = expandIcon)
        if (info.isDeleted) IconButton(onClick = onUndelete, content = restoreIcon) else IconButton(onClick = onDelete, content = deleteIcon)
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingXs)) {
        if (wide) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(info.noTrx, Modifier.weight(1.2f), fontWeight = FontWeight.SemiBold, textDecoration = strike)
                Text(formatDateTimeString(info.tanggal), Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                Text(info.partner.orEmpty(), Modifier.weight(1.2f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(formatCurrency(info.nominal), Modifier.weight(1f), textAlign = TextAlign.End, textDecoration = strike)
                Spacer(Modifier.width(CommonUiDimens.spacingXs))
                actions()
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
                        Text(info.noTrx, fontWeight = FontWeight.SemiBold, textDecoration = strike)
                        // Only the narrow card adds the Dihapus badge; the wide row marks deletion
                        // by the strike alone.
                        if (info.isDeleted) BadgeBox("Dihapus", MaterialTheme.colorScheme.errorContainer)
                    }
                    Text("${formatDateTimeString(info.tanggal)} · ${info.partner.orEmpty()}", style = MaterialTheme.typography.bodySmall)
                    Text(formatCurrency(info.nominal), fontWeight = FontWeight.Bold, textDecoration = strike)
                }
                actions()
            }
        }
        if (expanded) {
            Column(Modifier.padding(start = CommonUiDimens.spacingMd, bottom = CommonUiDimens.spacingXs)) {
                when {
                    // details is null while not yet loaded, which shows a spinner, and an empty
                    // list means the return has no lines.
                    details == null -> CircularProgressIndicator(Modifier.padding(CommonUiDimens.spacingXs))
                    details.isEmpty() -> Text("Tidak ada detail", color = MaterialTheme.colorScheme.outline)
                    else -> details.forEach { ReturLineText(it) }
                }
            }
        }
        HorizontalDivider()
    }
}

/** Page [page] of [totalPages], with the total of the returns shown that are not deleted. */
@Composable
private fun ReturPaging(page: Int, totalPages: Int, total: Double, onPageChange: (Int) -> Unit) {
    // Pages count from 1: < is off on page 1 and > once page reaches totalPages, so with zero
    // pages both stay off.
    Row(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
        Text("Total: ${formatCurrency(total)}", Modifier.weight(1f), fontWeight = FontWeight.Bold)
        CommonCompactOutlinedButton(text = "<", onClick = { onPageChange(page - 1) }, isEnabled = page > 1)
        Text("Hal $page / $totalPages", Modifier.padding(horizontal = CommonUiDimens.spacingXs), style = MaterialTheme.typography.labelMedium)
        CommonCompactOutlinedButton(text = ">", onClick = { onPageChange(page + 1) }, isEnabled = page < totalPages)
    }
}

/** A supervisor (a user whose access has "Editing") picks their name and gives the password. */
@Composable
internal fun ReturAuthDialog(
    auth: AuthState,
    onUserSelected: (UserEntity) -> Unit,
    onPasswordChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Returns at once while the prompt is hidden, so callers may compose it at any time;
    // SupervisorAuthDialog instead relies on its caller to check.
    if (!auth.isAuthVisible) return
    // OK stays enabled even with no user picked, and SupervisorGate.confirm returns at once in
    // that case.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Otorisasi Supervisor") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                // The picker keys users by id and labels them with their name. A pick is mapped
                // back to its UserEntity by id, and an id not in the list does nothing.
                ReturPicker("User", auth.selectedAuthUser?.id.orEmpty(), auth.authUsers.map { it.id to it.userName }, { id ->
                    auth.authUsers.find { it.id == id }?.let(onUserSelected)
                })
                CommonCompactOutlinedInput(
                    value = auth.authPasswordInput,
                    onValueChange = onPasswordChange,
                    label = "Password",
                    modifier = Modifier.fillMaxWidth().onPreviewKeyEvent {
                        // Enter on key-down confirms and is consumed, like pressing OK.
                        if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) { onConfirm(); true } else false
                    },
                    visualTransformation = PasswordVisualTransformation()
                )
                auth.authErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text("OK") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } }
    )
}
