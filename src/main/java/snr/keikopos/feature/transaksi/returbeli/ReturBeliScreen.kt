/*
 * Builds the purchase-return screen around one ReturBeliViewModel: values are read from
 * viewModel.state, changes go back through view-model methods, and AppState's wide-screen flag
 * picks the wide or narrow variants. state.showList switches between the history list and the
 * entry view, whose info, form, cart and payment slots ReturEntryLayout places. The entry form is
 * assembled by returBeliEntry from a set of key and change handlers, so Enter walks the user from
 * code to quantity to price to adding the line. The authorization dialog is composed after the
 * frame, whichever view is shown.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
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
import snr.keikopos.global.AppState
import snr.keikopos.models.ReturBeliModel
import androidx.compose.ui.input.key.KeyEvent
import snr.keikopos.feature.transaksi.returbeli.ComposableSingletonsReturBeliScreen as Icons

/**
 * Retur Beli: the entry (wide: form and cart beside supplier and payment; narrow: one column)
 * or the history of saved returns.
 */
@Composable
fun ReturBeliScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // If rememberReturViewModel yields null, nothing is drawn in this composition.
    val viewModel = rememberReturViewModel { ReturBeliViewModel(repositorySwitcher, sessionManager) } ?: return
    val state = viewModel.state
    val isWide by AppState.isWideScreenState
    // The requested focus target is passed by name together with resetFocus, which sets the target
    // back to None.
    val focus = rememberReturFocus(state.focusRequesterTarget?.name, viewModel::resetFocus)

    // Escape closes the item finder when it is open and only otherwise leaves the screen, so with
    // the finder open two presses are needed to go back.
    ReturFrame(
        state.toastMessage, state.toastLevel, viewModel::consumeToast,
        onEscape = { if (state.showFindBarangModal) viewModel.closeFindBarang() else onBack() },
        showFinder = state.showFindBarangModal,
        onCloseFinder = viewModel::closeFindBarang,
        onPick = viewModel::onBarangSelected
    ) {
        Column(Modifier.fillMaxSize()) {
            // toggleView flips showList. In the view model, going to the list loads the history,
            // and coming back starts a fresh transaction, which drops the cart.
            ReturTopBar("Retur Beli", state.returHead.noTrx, state.showList, Icons.backIcon, onBack, viewModel::toggleView)
            if (state.showList) {
                ReturBeliHistory(viewModel, isWide)
            } else {
                ReturEntryLayout(
                    isWide,
                    info = { ReturBeliInfo(viewModel) },
                    form = { if (isWide) ReturBeliEntryWide(viewModel, focus) else ReturBeliEntryNarrow(viewModel, focus) },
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
    // The dialog is driven by authState, which checkAuthorization fills when a delete or restore
    // needs another user's password.
    ReturAuthDialog(state.authState, viewModel::onAuthUserSelected, viewModel::onAuthPasswordChange, viewModel::confirmAuth, viewModel::closeAuth)
}

/**
 * Maps a cart or detail line into the shared row format; the argument order must match returLine.
 */
private fun ReturBeliModel.line() = returLine(namaBarang, qty, satuan, satuan2, harga, konversi, subHarga)

/**
 * Plain builder for the entry form's model, shared by the wide and narrow forms, which differ only
 * in the handler objects they pass. The five handlers cover typing the code, Enter in the code
 * field, choosing a unit, Enter in quantity and Enter in price, in that order.
 */
private fun returBeliEntry(
    viewModel: ReturBeliViewModel,
    focus: ReturFocus,
    onKodeChange: (String) -> Unit,
    onKodeKey: (KeyEvent) -> Boolean,
    onSatuanChange: (String) -> Unit,
    onQtyKey: (KeyEvent) -> Boolean,
    onHargaKey: (KeyEvent) -> Boolean
): ReturEntry {
    val s = viewModel.state
    val b = s.selectedBarang
    return ReturEntry(
        kode = s.inputKodeBrg, onKodeChange = onKodeChange, onKodeKey = onKodeKey,
        namaBarang = b?.let { "${it.kode} - ${it.nama.orEmpty()}" },
        satuan = if (b == null) "" else s.satuan2 ?: b.satuan.orEmpty(),
        satuanOptions = listOfNotNull(b?.satuan) + s.listMultiPrice.mapNotNull { it.satuan },
        onSatuanChange = { onSatuanChange(it); viewModel.updateFocusTarget(ReturBeliState.FocusTarget.Qty) },
        qty = s.inputQty, onQtyChange = viewModel::onQtyChange, onQtyKey = onQtyKey,
        harga = s.inputHarga, onHargaChange = viewModel::onHargaChange, onHargaKey = onHargaKey,
        onFind = viewModel::openFindBarang, onAdd = viewModel::addItem, focus = focus
    )
}

@Composable
private fun ReturBeliInfo(viewModel: ReturBeliViewModel) {
    val state = viewModel.state
    // The supplier and location pickers pair each code with a "kode - nama" label.
    ReturPartnerCard(
        "Supplier", state.isSupplierInfoExpanded, viewModel::toggleSupplierInfo,
        state.returHead.kodeSupplier, state.listSupplier.map { it.kode to "${it.kode} - ${it.nama}" }, ReturBeliSupplierChange(viewModel),
        state.selectedLokasi, state.listLokasi.map { it.kode to "${it.kode} - ${it.nama.orEmpty()}" }, ReturBeliLokasiChange(viewModel),
        Modifier.fillMaxWidth()
    )
}

/** Wide entry: the item form in one row. */
@Composable
private fun ReturBeliEntryWide(viewModel: ReturBeliViewModel, focus: ReturFocus) {
    // Because of returBeliEntry's parameter order, Enter in quantity moves focus to price and
    // Enter in price adds the item.
    val entry = returBeliEntry(
        viewModel, focus, ReturBeliKodeInputChangeWide(viewModel), ReturBeliKodeEnterKeyWide(viewModel),
        ReturBeliSatuanChangeWide(viewModel), ReturBeliHargaFocusKeyWide(viewModel), ReturBeliAddItemKeyWide(viewModel)
    )
    ReturEntryForm(entry, wide = true, Icons.qrCodeIconWide, Icons.searchIconWide, Modifier.fillMaxWidth())
}

/** Narrow entry: the item form stacked. */
@Composable
private fun ReturBeliEntryNarrow(viewModel: ReturBeliViewModel, focus: ReturFocus) {
    val entry = returBeliEntry(
        viewModel, focus, ReturBeliKodeInputChangeNarrow(viewModel), ReturBeliKodeEnterKeyNarrow(viewModel),
        ReturBeliSatuanChangeNarrow(viewModel), ReturBeliHargaFocusKeyNarrow(viewModel), ReturBeliAddItemKeyNarrow(viewModel)
    )
    ReturEntryForm(entry, wide = false, Icons.qrCodeIconNarrow, Icons.searchIconNarrow, Modifier.fillMaxWidth())
}

@Composable
private fun ReturBeliHistory(viewModel: ReturBeliViewModel, isWide: Boolean) {
    val state = viewModel.state
    // Keyed on Unit, the load runs once each time the history view enters the composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { ReturBeliHistoryLoad(viewModel) }
    // Until a result arrives, the list is empty and the page count is taken as 1.
    val items = state.historyResult?.items.orEmpty()
    ReturHistoryPanel(
        filter = {
            ReturHistoryFilter(
                isWide, state.searchTerm, ReturBeliSearchTermChange(viewModel),
                state.historyDateFilter, state.historyDateOptions, ReturBeliDateFilterChange(viewModel),
                state.historyStartDate, ReturBeliStartDateChange(viewModel), state.historyEndDate, ReturBeliEndDateChange(viewModel),
                onSearch = { viewModel.onPageChange(1) }, Icons.historySearchIcon, Icons.historySearchButtonIcon
            )
        },
        state.isLoading, items.isEmpty(), state.currentPage, state.historyResult?.totalPages ?: 1, state.totalSum, viewModel::onPageChange
    ) {
        items(items, key = { it.noTrx }) { item ->
            val expanded = state.expandedNoTrx == item.noTrx
            val info = ReturHistoryInfo(item.noTrx, item.tanggal, item.namaSupplier, item.nominal, item.isDeleted)
            // details stays null until the row's lines have been loaded; a load that returned
            // nothing is stored as an empty list.
            val details = state.expandedDetails[item.noTrx]?.map { it.line() }
            // Both branches wire the same view-model methods and differ only in the holder classes
            // and icon sizes. The delete and restore holders hand over the whole item, and the
            // view model ignores a null one.
            if (isWide) {
                ReturHistoryRow(
                    true, info, expanded, details,
                    ExpandItemActionWide(viewModel::onHistoryExpand, item), { VisibilityIcon(expanded)() },
                    DeleteItemActionWide(viewModel::deleteHistory, item), Icons.deleteIconWide,
                    UndeleteItemActionWide(viewModel::undeleteHistory, item), Icons.restoreIconWide
                )
            } else {
                ReturHistoryRow(
                    false, info, expanded, details,
                    ExpandItemActionNarrow(viewModel::onHistoryExpand, item), { VisibilityIconNarrow(expanded)() },
                    DeleteItemActionNarrow(viewModel::deleteHistory, item), Icons.deleteIconNarrow,
                    UndeleteItemActionNarrow(viewModel::undeleteHistory, item), Icons.restoreIconNarrow
                )
            }
        }
    }
}
