/*
 * Builds the sales return screen on a ReturJualViewModel: it reads the model's state on each
 * recomposition and binds every control to one of its methods. state.showList switches between the
 * saved-return history and the entry layout, whose form, cart and payment all read that same
 * state. returJualEntry turns the state into one ReturEntry for both layouts, and only the handler
 * objects and icons differ between wide and narrow. The authorisation dialog is composed beside
 * the frame on every pass, and state.authState alone decides what it shows.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.transaksi.ReturAuthDialog
import snr.keikopos.feature.transaksi.ReturCart
import snr.keikopos.feature.transaksi.ReturEntry
import snr.keikopos.feature.transaksi.ReturEntryForm
import snr.keikopos.feature.transaksi.ReturEntryLayout
import snr.keikopos.feature.transaksi.ReturFocus
import snr.keikopos.feature.transaksi.ReturFrame
import snr.keikopos.feature.transaksi.ReturHistoryFilter
import snr.keikopos.feature.transaksi.ReturHistoryInfo
import snr.keikopos.feature.transaksi.ReturHistoryPanel
import snr.keikopos.feature.transaksi.ReturHistoryRow
import snr.keikopos.feature.transaksi.ReturPartnerCard
import snr.keikopos.feature.transaksi.ReturPayment
import snr.keikopos.feature.transaksi.ReturTopBar
import snr.keikopos.feature.transaksi.rememberReturFocus
import snr.keikopos.feature.transaksi.rememberReturViewModel
import snr.keikopos.feature.transaksi.returLine
import snr.keikopos.feature.transaksi.returbeli.VisibilityIcon
import snr.keikopos.global.AppState
import snr.keikopos.models.ReturJualModel
import snr.keikopos.feature.transaksi.returjual.ComposableSingletonsReturJualScreenKt as Icons

/**
 * Retur Jual: goods a customer brings back and the money paid back. Wide screens put the item
 * form and cart beside the customer and payment (ReturJualInputRow); narrow ones stack them
 * (ReturJualInput). The history lists saved returns.
 */
@Composable
fun ReturJualScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // While rememberReturViewModel yields null the function returns at once, so nothing below is
    // composed until the view model exists.
    val viewModel = rememberReturViewModel { ReturJualViewModel(repositorySwitcher, sessionManager) } ?: return
    val state = viewModel.state
    val isWide by AppState.isWideScreenState
    // The pending focus target is passed by its enum name, or null when there is none, together
    // with resetFocus.
    val focus = rememberReturFocus(state.focusRequesterTarget?.name, viewModel::resetFocus)

    // Escape is layered: with the item finder open it only closes the finder, and a second press
    // then calls onBack. The same finder flag drives showFinder.
    ReturFrame(
        state.toastMessage, state.toastLevel, viewModel::consumeToast,
        onEscape = { if (state.showFindBarangModal) viewModel.closeFindBarang() else onBack() },
        showFinder = state.showFindBarangModal,
        onCloseFinder = viewModel::closeFindBarang,
        onPick = viewModel::onBarangSelected
    ) {
        Column(Modifier.fillMaxSize()) {
            // The title carries the current return number, and the toggle flips state.showList
            // between entry and history.
            ReturTopBar("Retur Jual", state.returHead.noTrx, state.showList, Icons.backIcon, onBack, viewModel::toggleView)
            if (state.showList) {
                ReturJualHistory(viewModel, isWide)
            } else {
                ReturEntryLayout(
                    isWide,
                    info = { ReturJualInfo(viewModel) },
                    form = { if (isWide) ReturJualInputRow(viewModel, focus) else ReturJualInput(viewModel, focus) },
                    cart = { ReturCart(state.cartItems.map { it.line() }, Icons.deleteItemIcon, viewModel::removeItem, Modifier.fillMaxWidth()) },
                    payment = {
                        ReturPayment(
                            state.grandTotal, state.nonTunai, state.tunaiComputed, viewModel::onNonTunaiChange,
                            state.isSaving, viewModel::saveTransaction, Modifier.fillMaxWidth()
                        )
                    }
                )
            }
        }
    }
    // This call sits outside ReturFrame and runs on every recomposition in both views, so only
    // state.authState decides whether the dialog appears.
    ReturAuthDialog(state.authState, viewModel::onAuthUserSelected, viewModel::onAuthPasswordChange, viewModel::confirmAuth, viewModel::closeAuth)
}

/**
 * Maps one cart or detail row onto the shared line format, and returLine takes the fields in
 * exactly this order.
 */
private fun ReturJualModel.line() = returLine(namaBarang, qty, satuan, satuan2, harga, konversi, subHarga)

/**
 * Maps the view model state onto one ReturEntry. The five handler parameters are the only part
 * that differs between the narrow and wide forms.
 */
private fun returJualEntry(
    viewModel: ReturJualViewModel,
    focus: ReturFocus,
    onKodeChange: (String) -> Unit,
    onKodeKey: (KeyEvent) -> Boolean,
    onSatuanChange: (String) -> Unit,
    onQtyKey: (KeyEvent) -> Boolean,
    onHargaKey: (KeyEvent) -> Boolean
): ReturEntry {
    val s = viewModel.state
    val b = s.selectedBarang
    // When no item is selected, namaBarang is null and satuan is empty. Otherwise the chosen
    // satuan2 wins over the item's base unit. The options list the base unit first and then every
    // non-null multi-price unit, with duplicates kept, so base PCS with prices in BOX and PCS
    // gives PCS, BOX, PCS. Picking a unit runs the given handler and then moves focus to Qty.
    return ReturEntry(
        kode = s.inputKodeBrg, onKodeChange = onKodeChange, onKodeKey = onKodeKey,
        namaBarang = b?.let { "${it.kode} - ${it.nama.orEmpty()}" },
        satuan = if (b == null) "" else s.satuan2 ?: b.satuan.orEmpty(),
        satuanOptions = listOfNotNull(b?.satuan) + s.listMultiPrice.mapNotNull { it.satuan },
        onSatuanChange = { onSatuanChange(it); viewModel.updateFocusTarget(ReturJualState.FocusTarget.Qty) },
        qty = s.inputQty, onQtyChange = viewModel::onQtyChange, onQtyKey = onQtyKey,
        harga = s.inputHarga, onHargaChange = viewModel::onHargaChange, onHargaKey = onHargaKey,
        onFind = viewModel::openFindBarang, onAdd = viewModel::addItem, focus = focus
    )
}

/** Customer and location of the return. */
@Composable
private fun ReturJualInfo(viewModel: ReturJualViewModel) {
    val state = viewModel.state
    // Customers and locations become code-to-label pairs such as K01 to "K01 - Toko". The selected
    // customer comes from returHead and the location from selectedLokasi.
    ReturPartnerCard(
        "Customer", state.isCustomerInfoExpanded, viewModel::toggleCustomerInfo,
        state.returHead.kodeCustomer, state.listCustomer.map { it.kode to "${it.kode} - ${it.nama}" }, ReturJualInfoCustomerChange(viewModel),
        state.selectedLokasi, state.listLokasi.map { it.kode to "${it.kode} - ${it.nama.orEmpty()}" }, ReturJualInfoLokasiChange(viewModel),
        Modifier.fillMaxWidth()
    )
}

/** The item form, stacked (narrow screens). */
@Composable
private fun ReturJualInput(viewModel: ReturJualViewModel, focus: ReturFocus) {
    // The arguments are positional: Enter in the code field goes to EnterCheckBarang, Enter in the
    // quantity field to EnterHarga, and Enter in the price field to EnterAddItem.
    val entry = returJualEntry(
        viewModel, focus, ReturJualInputKodeChange(viewModel), ReturJualInputEnterCheckBarang(viewModel),
        ReturJualInputSatuanChange(viewModel), ReturJualInputEnterHarga(viewModel), ReturJualInputEnterAddItem(viewModel)
    )
    ReturEntryForm(entry, wide = false, Icons.qrCodeIconNarrow, Icons.searchIconNarrow, Modifier.fillMaxWidth())
}

/** The item form in one row (wide screens). */
@Composable
private fun ReturJualInputRow(viewModel: ReturJualViewModel, focus: ReturFocus) {
    // Same mapping as ReturJualInput, but with the Row handler objects and the wide icons.
    val entry = returJualEntry(
        viewModel, focus, ReturJualInputKodeChangeRow(viewModel), ReturJualInputEnterCheckBarangRow(viewModel),
        ReturJualInputSatuanChangeRow(viewModel), ReturJualInputEnterHargaRow(viewModel), ReturJualInputEnterAddItemRow(viewModel)
    )
    ReturEntryForm(entry, wide = true, Icons.qrCodeIconWide, Icons.searchIconWide, Modifier.fillMaxWidth())
}

/**
 * Lists saved returns one page at a time, with the filter bar above and one expandable row per
 * return.
 */
@Composable
private fun ReturJualHistory(viewModel: ReturJualViewModel, isWide: Boolean) {
    val state = viewModel.state
    // Runs once each time the history view enters composition, so every switch from entry back to
    // the list reloads it.
    LaunchedEffect(Unit) { viewModel.loadHistory() }
    // Before the first result arrives, items is empty and the panel shows its empty state. A
    // missing result also counts as one page. Searching always goes back to page 1.
    val items = state.historyResult?.items.orEmpty()
    ReturHistoryPanel(
        filter = {
            ReturHistoryFilter(
                isWide, state.searchTerm, ReturJualScreenSearchTermChange(viewModel),
                state.historyDateFilter, state.historyDateOptions, ReturJualScreenDateFilterChange(viewModel),
                state.historyStartDate, ReturJualScreenStartDateChange(viewModel), state.historyEndDate, ReturJualScreenEndDateChange(viewModel),
                onSearch = { viewModel.onPageChange(1) }, Icons.historySearchIcon, Icons.historySearchButtonIcon
            )
        },
        state.isLoading, items.isEmpty(), state.currentPage, state.historyResult?.totalPages ?: 1, state.totalSum, viewModel::onPageChange
    ) {
        // Rows are keyed by noTrx, which must be unique within the page because a lazy list
        // rejects duplicate keys.
        items(items, key = { it.noTrx }) { item ->
            val expanded = state.expandedNoTrx == item.noTrx
            // Only one row can be open at a time, since state holds a single expandedNoTrx. Its
            // details stay null until expandedDetails has an entry for that number. Delete and
            // restore pass the whole item, and the icon pair follows isWide.
            ReturHistoryRow(
                isWide,
                ReturHistoryInfo(item.noTrx, item.tanggal, item.namaCustomer, item.nominal, item.isDeleted),
                expanded,
                state.expandedDetails[item.noTrx]?.map { it.line() },
                onExpand = { viewModel.onHistoryExpand(item.noTrx) },
                expandIcon = { VisibilityIcon(expanded)() },
                onDelete = { viewModel.deleteHistory(item) },
                deleteIcon = if (isWide) Icons.deleteIconWide else Icons.deleteIconNarrow,
                onUndelete = { viewModel.undeleteHistory(item) },
                restoreIcon = if (isWide) Icons.restoreIconWide else Icons.restoreIconNarrow
            )
        }
    }
}
