/*
 * Shared building blocks for one-form transaction screens: a frame with title bar, toast and
 * supervisor prompt around a form card and an optional history card, plus input fields and a
 * history list that send every edit back through callbacks. Focus and toast requests travel as
 * one-shot values in the screen state. rememberFocusTargets and SnackbarMessageEffect act on each
 * new value and then call back to clear it, and that clearing is what lets the same request fire
 * again later. Number fields hold whole amounts only, and dropdowns and pick fields keep their
 * open state locally.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.LocalIsWideScreen
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency

/* The parts shared by the one-form transaction screens (stock opname, biaya operasional, hutang, piutang). */

/** Enter (or the keypad Enter) runs [action]. */
fun Modifier.onEnterKey(action: () -> Unit): Modifier = onPreviewKeyEvent {
    (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)).also { enter -> if (enter) action() }
}

/** One requester per focus target; a [target] set in the state takes the focus, then [reset] clears it. */
@Composable
fun <E> rememberFocusTargets(entries: List<E>, target: E?, reset: () -> Unit): Map<E, FocusRequester> {
    // Built once on first composition with no keys, so entries added later get no requester. A
    // target naming such an entry is neither focused nor reset.
    val map = remember { entries.associateWith { FocusRequester() } }
    // Keyed on target: each new value reruns the effect, and the cleared value that reset leaves
    // reruns it once more only to return early.
    LaunchedEffect(target) {
        val requester = target?.let { map[it] } ?: return@LaunchedEffect
        // A requester whose field is not composed throws. That is swallowed so reset still runs
        // and the target does not stay pending.
        runCatching { requester.requestFocus() }
        reset()
    }
    return map
}

/** Shows each new [message] in [snackbar]; [consume] runs first and clears it. */
@Composable
fun SnackbarMessageEffect(message: String?, snackbar: SnackbarHostState, consume: () -> Unit) {
    val scope = rememberCoroutineScope()
    LaunchedEffect(message) {
        // A null message, including the one consume leaves behind, shows nothing.
        message ?: return@LaunchedEffect
        // Clearing first means the same text sent again later passes through null and is shown
        // again.
        consume()
        // Outside this effect, which the consumed (null) message restarts.
        scope.launch { snackbar.showSnackbar(message) }
    }
}

/**
 * Title bar with back button and number, the toast, the supervisor prompt, and the form beside
 * (wide) or above (narrow) the history.
 */
@Composable
fun TrxScreenFrame(
    title: String,
    noTrx: String,
    onBack: () -> Unit,
    toastMessage: String?,
    toastLevel: ToastLevel,
    consumeToast: () -> Unit,
    auth: AuthState,
    onAuthUser: (UserEntity) -> Unit,
    onAuthPassword: (String) -> Unit,
    onAuthConfirm: () -> Unit,
    onAuthClose: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    history: (@Composable ColumnScope.() -> Unit)?,
    form: @Composable ColumnScope.() -> Unit
) {
    val snackbar = remember { SnackbarHostState() }
    // Holds the level of the toast being shown, captured when it is consumed, so a later change of
    // toastLevel in the state does not recolour a toast already on screen.
    var shownLevel by remember { mutableStateOf(toastLevel) }
    SnackbarMessageEffect(toastMessage, snackbar) { shownLevel = toastLevel; consumeToast() }
    val isWide = LocalIsWideScreen.current
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali") }
                Column(modifier = Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(noTrx, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                }
                actions()
            }
            // Each card scrolls on its own. It is used only in the wide layout, where the row
            // gives the cards a bounded height.
            val card: @Composable (Modifier, @Composable ColumnScope.() -> Unit) -> Unit = { modifier, content ->
                CommonSurfaceCard(modifier = modifier) {
                    Column(
                        modifier = Modifier.padding(CommonUiDimens.spacingSm).verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                        content = content
                    )
                }
            }
            if (isWide) {
                // Weight 1 gives the row all the height left under the title bar, so each card
                // scrolls inside it.
                Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), modifier = Modifier.weight(1f)) {
                    card(Modifier.weight(1f), form)
                    // The form and history split the width 1 to 1.3, so the form gets about 43%.
                    // With no history the form takes the whole row.
                    if (history != null) card(Modifier.weight(1.3f), history)
                }
            } else {
                // Narrow: one outer scroll holds both cards, so the cards must not scroll
                // themselves, because Compose rejects a vertical scroll nested in another without
                // a height bound.
                Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    CommonSurfaceCard { Column(Modifier.padding(CommonUiDimens.spacingSm), Arrangement.spacedBy(CommonUiDimens.spacingXs), content = form) }
                    if (history != null) CommonSurfaceCard { Column(Modifier.padding(CommonUiDimens.spacingSm), Arrangement.spacedBy(CommonUiDimens.spacingXs), content = history) }
                }
            }
        }
        // Drawn last in the Box so toasts sit over the cards at the bottom.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, shownLevel) }
    }
    // The prompt is a modal dialog window of its own, so it is placed outside the Box.
    if (auth.isAuthVisible) SupervisorAuthDialog(auth, onAuthUser, onAuthPassword, onAuthConfirm, onAuthClose)
}

/** Whole amounts with thousand separators; Enter runs [onEnter]. */
@Composable
fun TrxNumberField(
    label: String, value: Double, onValueChange: (Double) -> Unit, modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null, onEnter: () -> Unit = {}
) {
    // A zero value shows as an empty field and decimals are dropped for display: 1500.75 becomes
    // the text 1500. Typing keeps only digits, so "1.500" gives 1500.0 and clearing the field
    // gives 0.0. Separators are only drawn by the visual transformation and never enter the value.
    CommonCompactOutlinedInput(
        value = if (value == 0.0) "" else value.toLong().toString(),
        onValueChange = { onValueChange(it.filter(Char::isDigit).toDoubleOrNull() ?: 0.0) },
        label = label, textAlign = TextAlign.End, visualTransformation = ThousandSeparatorTransformation(),
        modifier = (focusRequester?.let { modifier.focusRequester(it) } ?: modifier).fillMaxWidth().onEnterKey(onEnter)
    )
}

/** A read-only field whose arrow lists [options]; picking one calls [onSelect]. */
@Composable
fun <T> TrxDropdown(
    label: String, value: String, options: List<T>, text: (T) -> String, onSelect: (T) -> Unit,
    modifier: Modifier = Modifier, focusRequester: FocusRequester? = null,
    icon: @Composable () -> Unit = { Icon(Icons.Default.ArrowDropDown, contentDescription = label) }
) {
    // The open state is local to this field, and nothing outside can open or close the list.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        // The focus requester goes on the input itself while the caller's modifier sizes the
        // surrounding Box. Enter opens the list instead of editing the read-only text.
        CommonCompactOutlinedInput(
            value = value, onValueChange = {}, label = label, readOnly = true,
            modifier = (focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier).fillMaxWidth().onEnterKey { expanded = true },
            trailingIcon = { IconButton(onClick = { expanded = true }, content = icon) }
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each option's label comes from text, and choosing one closes the list and hands over
            // the item itself, not its label.
            options.forEach { DropdownMenuItem(text = { Text(text(it)) }, onClick = { expanded = false; onSelect(it) }) }
        }
    }
}

/**
 * A code field: Enter looks the typed code up ([onEnter]); the search icon lists the [options]
 * whose text holds what is typed; the cancel icon clears it.
 */
@Composable
fun <T> TrxPickField(
    label: String, value: String, onValueChange: (String) -> Unit, onEnter: () -> Unit,
    options: List<T>, text: (T) -> String, onPick: (T) -> Unit, onClear: () -> Unit,
    searchIcon: @Composable () -> Unit, cancelIcon: @Composable () -> Unit,
    focusRequester: FocusRequester, modifier: Modifier = Modifier, leadingAction: (@Composable () -> Unit)? = null
) {
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        CommonCompactOutlinedInput(
            value = value, onValueChange = onValueChange, label = label,
            modifier = Modifier.focusRequester(focusRequester).fillMaxWidth().onEnterKey(onEnter),
            trailingIcon = {
                Row {
                    // The optional extra action sits first among the trailing icons, before search
                    // and cancel.
                    leadingAction?.invoke()
                    IconButton(onClick = { expanded = true }, content = searchIcon)
                    // Cancel is offered only while something is typed.
                    if (value.isNotEmpty()) IconButton(onClick = onClear, content = cancelIcon)
                }
            }
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Matching ignores case and the spaces around the typed text, and keeps at most the
            // first 50 hits in list order: typing " beras " finds "Beras Putih" but not "Gula".
            options.filter { text(it).contains(value.trim(), ignoreCase = true) }.take(50).forEach {
                DropdownMenuItem(text = { Text(text(it)) }, onClick = { expanded = false; onPick(it) })
            }
        }
    }
}

/** A label with its amount on the right. */
@Composable
fun TrxInfoLine(label: String, value: Double, bold: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        // When formatCurrency gives empty text the amount reads "0".
        Text(formatCurrency(value).ifEmpty { "0" }, style = MaterialTheme.typography.bodyMedium, fontWeight = if (bold) FontWeight.Bold else null)
    }
}

/**
 * Search, date filter (with the Custom dates), one line per row with its delete or undelete button
 * (a deleted row is dimmed and marked), and paging. [header] adds to the search row.
 */
@Composable
fun <T> ColumnScope.TrxHistoryPanel(
    items: List<T>,
    searchTerm: String, onSearch: (String) -> Unit, searchIcon: @Composable () -> Unit,
    dateFilter: String, dateOptions: List<String>, onDateFilter: (String) -> Unit,
    startDate: String, endDate: String, onStartDate: (String) -> Unit, onEndDate: (String) -> Unit,
    currentPage: Int, totalPages: Int, onPage: (Int) -> Unit,
    isDeleted: (T) -> Boolean, onDelete: (T) -> Unit, onUndelete: (T) -> Unit,
    deleteIcon: @Composable () -> Unit, restoreIcon: @Composable () -> Unit,
    header: @Composable RowScope.() -> Unit = {},
    row: @Composable ColumnScope.(T) -> Unit
) {
    // Declared on ColumnScope so these lines go straight into the caller's column, such as the
    // scrolling history card of TrxScreenFrame.
    Text("Riwayat", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
        CommonCompactOutlinedInput(
            value = searchTerm, onValueChange = onSearch, placeholder = "Cari", modifier = Modifier.weight(1f), trailingIcon = searchIcon
        )
        // Picking a period only reports the choice, and reloading the rows is up to onDateFilter.
        TrxDropdown("Periode", dateFilter, dateOptions, { it }, onDateFilter, Modifier.weight(0.7f))
        header()
    }
    // Only the "Custom" period shows the two date fields, and their text is passed on as typed.
    if (dateFilter == "Custom") {
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            CommonCompactOutlinedInput(startDate, onStartDate, "Dari (yyyy-mm-dd)", Modifier.weight(1f))
            CommonCompactOutlinedInput(endDate, onEndDate, "Sampai (yyyy-mm-dd)", Modifier.weight(1f))
        }
    }
    if (items.isEmpty()) Text("Belum ada transaksi", style = MaterialTheme.typography.bodySmall)
    items.forEach { item ->
        val deleted = isDeleted(item)
        // Deleted rows stay in the list at half opacity with a marker, and swap the delete button
        // for restore.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.alpha(if (deleted) 0.5f else 1f)) {
            Column(modifier = Modifier.weight(1f)) {
                row(item)
                if (deleted) Text("Dihapus", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
            }
            if (deleted) IconButton(onClick = { onUndelete(item) }, content = restoreIcon)
            else IconButton(onClick = { onDelete(item) }, content = deleteIcon)
        }
        HorizontalDivider()
    }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // Pages count from 1. Prev is off on page 1 and Next once currentPage reaches totalPages,
        // so with zero pages both are off.
        CommonCompactOutlinedButton("Prev", { onPage(currentPage - 1) }, isEnabled = currentPage > 1)
        Text("Page $currentPage of $totalPages", style = MaterialTheme.typography.labelMedium)
        CommonCompactOutlinedButton("Next", { onPage(currentPage + 1) }, isEnabled = currentPage < totalPages)
    }
}
