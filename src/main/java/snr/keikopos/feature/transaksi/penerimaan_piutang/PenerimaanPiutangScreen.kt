/*
 * Draws the screen for receiving payment on a customer's credit sale: an entry form and a history
 * panel inside the shared TrxScreenFrame, which also takes the toast and auth state with their
 * callbacks. Fields read from state.piutangTrx and send edits to view-model methods. Focus runs
 * through rememberFocusTargets, which is given focusTarget and resetFocus. Enter in Jumlah asks
 * for Non Tunai, Enter in Non Tunai asks for Keterangan, and Enter in Keterangan saves. The Faktur
 * dropdown lists state.listFaktur, and the balance lines below the form are read straight from
 * state.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.shared.TrxDropdown
import snr.keikopos.feature.shared.TrxHistoryPanel
import snr.keikopos.feature.shared.TrxInfoLine
import snr.keikopos.feature.shared.TrxNumberField
import snr.keikopos.feature.shared.TrxPickField
import snr.keikopos.feature.shared.TrxScreenFrame
import snr.keikopos.feature.shared.onEnterKey
import snr.keikopos.feature.shared.rememberFocusTargets
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangState.FocusTarget
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.models.JualHeadModel

/**
 * Used for both the chosen faktur and each dropdown option, so the two read alike; sisa here is
 * the sale's remaining amount.
 */
private fun JualHeadModel.label() = "$noTrx · ${formatDateTimeString(tanggal)} · sisa ${formatCurrency(sisa)}"

/** Receipt of a customer's credit sale, with the balances before and after, beside the history. */
@Composable
fun PenerimaanPiutangScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Built after the first frame, as PembelianScreen does: its loads write the state from other threads.
    var viewModel by remember { mutableStateOf<PenerimaanPiutangViewModel?>(null) }
    // Runs once per entry into the composition; until then the early return below draws nothing.
    LaunchedEffect(Unit) { viewModel = PenerimaanPiutangViewModel(repositorySwitcher, sessionManager) }
    val vm = viewModel ?: return
    val state = vm.state
    val trx = state.piutangTrx
    // One requester per FocusTarget entry. getValue is used where a requester is required, and
    // indexing where the parameter accepts none.
    val focus = rememberFocusTargets(FocusTarget.entries, state.focusTarget, vm::resetFocus)
    val icons = ComposableSingletonsPenerimaanPiutangScreenKt

    // The frame gets the title, transaction number, toast and auth handling; the history goes in
    // its history slot and the form in the trailing content.
    TrxScreenFrame(
        "Penerimaan Piutang", trx.noTrx, onBack, state.toastMessage, state.toastLevel, vm::consumeToast,
        state.authState, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth,
        history = {
            TrxHistoryPanel(
                state.historyList, state.searchTerm, vm::onSearchTermChange, icons.smallSearchIcon,
                state.historyDateFilter, state.historyDateOptions, vm::onDateFilterChange,
                state.historyStartDate, state.historyEndDate, vm::onStartDateChange, vm::onEndDateChange,
                state.currentPage, state.totalPages, vm::onPageChange,
                { it.isDeleted }, vm::deleteHistory, vm::undeleteHistory, icons.deleteIcon, icons.restoreIcon
            ) { item ->
                Text("${item.noTrx} · ${formatDateTimeString(item.tanggal)} · Faktur ${item.faktur ?: ""}", style = MaterialTheme.typography.labelSmall)
                Text("${item.kodeCustomer} - ${item.namaCustomer ?: ""}  ${formatCurrency(item.jumlah)}", style = MaterialTheme.typography.bodyMedium)
                // Blank notes are skipped instead of drawn as an empty line.
                if (item.keterangan.isNotBlank()) Text(item.keterangan, style = MaterialTheme.typography.bodySmall)
            }
            BadgeBox("Total: ${formatCurrency(state.totalSum).ifEmpty { "0" }}", MaterialTheme.colorScheme.primary)
        }
    ) {
        // Typed codes go to onKodeCustomerChange and checkKodeCustomer, a pick from listCustomer
        // goes to onCustomerSelected, and cancel clears the code.
        TrxPickField(
            "Kode Customer", trx.kodeCustomer, vm::onKodeCustomerChange, vm::checkKodeCustomer,
            vm.listCustomer, { "${it.kode} - ${it.nama}" }, vm::onCustomerSelected, { vm.onKodeCustomerChange("") },
            icons.searchIcon, icons.cancelIcon, focus.getValue(FocusTarget.KODE_CUSTOMER),
            // The scanner types the customer's code into the focused field.
            leadingAction = { IconButton(onClick = { vm.updateFocusTarget(FocusTarget.KODE_CUSTOMER) }, content = icons.qrCodeIcon) }
        )
        // Shows the prompt text until a customer is chosen.
        Text(state.selectedCustomer?.nama ?: "Belum memilih customer", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        // Shows the chosen faktur's label. With none chosen, it shows the loading text while
        // isSearching is true and stays empty otherwise.
        TrxDropdown(
            "Faktur", state.selectedFaktur?.label() ?: if (state.isSearching) "Memuat..." else "", state.listFaktur,
            { it.label() }, vm::onFakturSelected, focusRequester = focus[FocusTarget.FAKTUR], icon = icons.fakturSearchIcon
        )
        // Enter here sets the Non Tunai target.
        TrxNumberField("Jumlah", trx.jumlah, vm::onJumlahChange, focusRequester = focus[FocusTarget.JUMLAH]) { vm.updateFocusTarget(FocusTarget.NON_TUNAI) }
        TrxNumberField("Non Tunai", trx.nonTunai, vm::onNonTunaiChange, focusRequester = focus[FocusTarget.NON_TUNAI]) { vm.updateFocusTarget(FocusTarget.KETERANGAN) }
        // Tunai is shown only; no field here edits it.
        TrxInfoLine("Tunai", trx.tunai)
        CommonCompactOutlinedInput(
            trx.keterangan, vm::onKeteranganChange, "Keterangan",
            Modifier.fillMaxWidth().focusRequester(focus.getValue(FocusTarget.KETERANGAN)).onEnterKey(vm::saveTransaction)
        )
        // Customer balance and faktur balance, before and after this receipt; the after figures
        // are bold.
        TrxInfoLine("Saldo Piutang Awal", state.saldoAwal)
        TrxInfoLine("Saldo Piutang Akhir", state.saldoAkhir, bold = true)
        TrxInfoLine("Sisa Faktur Awal", state.sisaFakturAwal)
        TrxInfoLine("Sisa Faktur Akhir", state.sisaFakturAkhir, bold = true)
        // isSaving drives the busy look; the button is not disabled for an empty form.
        CommonPrimaryButton("SIMPAN", vm::saveTransaction, isLoading = state.isSaving)
    }
}
