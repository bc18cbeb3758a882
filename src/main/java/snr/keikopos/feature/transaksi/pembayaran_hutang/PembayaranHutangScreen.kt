/*
 * Lays out a supplier-debt payment form and its history panel on the shared transaction frame.
 * Every value is read from the view model's state, and every edit goes back through one of its
 * callbacks. Focus is driven by the state's focus target, which is handed to rememberFocusTargets
 * together with vm::resetFocus. Pressing Enter walks the form from Jumlah to Non Tunai to
 * Keterangan, and Enter on Keterangan saves.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.layout.fillMaxWidth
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
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangState.FocusTarget
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.models.BeliHeadModel

/**
 * Builds the text both for the dropdown rows and for the selected invoice, so the two always read
 * the same. A null noTrx shows as empty, and the amount shown is the invoice's remainder,
 * sisaAkhir.
 */
private fun BeliHeadModel.label() = "${noTrx ?: ""} · ${formatDateTimeString(tanggal)} · sisa ${formatCurrency(sisaAkhir)}"

/** Payment of a supplier's purchase invoice, with the balances before and after, beside the history. */
@Composable
fun PembayaranHutangScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Built after the first frame, as PembelianScreen does: its loads write the state from other threads.
    var viewModel by remember { mutableStateOf<PembayaranHutangViewModel?>(null) }
    LaunchedEffect(Unit) { viewModel = PembayaranHutangViewModel(repositorySwitcher, sessionManager) }
    // Until the effect has built the view model, nothing is composed, so the first frame is empty.
    val vm = viewModel ?: return
    // The state is read once per composition. Each copy the view model assigns to it triggers a
    // new composition with fresh values.
    val state = vm.state
    val trx = state.hutangTrx
    val focus = rememberFocusTargets(FocusTarget.entries, state.focusTarget, vm::resetFocus)

    // The frame takes the toast (cleared through consumeToast), the supervisor auth wiring and the
    // history slot; the trailing lambda is the entry form.
    TrxScreenFrame(
        "Pembayaran Hutang", trx.noTrx, onBack, state.toastMessage, state.toastLevel, vm::consumeToast,
        state.authState, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth,
        history = {
            TrxHistoryPanel(
                state.historyList, state.searchTerm, vm::onSearchTermChange, sizedSearchIcon,
                state.historyDateFilter, state.historyDateOptions, vm::onDateFilterChange,
                state.historyStartDate, state.historyEndDate, vm::onStartDateChange, vm::onEndDateChange,
                state.currentPage, state.totalPages, vm::onPageChange,
                { it.isDeleted }, vm::deleteHistory, vm::undeleteHistory, deleteIcon, restoreIcon
            ) { item ->
                Text("${item.noTrx} · ${formatDateTimeString(item.tanggal)} · Faktur ${item.faktur ?: ""}", style = MaterialTheme.typography.labelSmall)
                // The supplier name and the invoice number can be null, so each falls back to an
                // empty string.
                Text("${item.kodeSupplier} - ${item.namaSupplier ?: ""}  ${formatCurrency(item.jumlah)}", style = MaterialTheme.typography.bodyMedium)
                // A blank note adds no line, which keeps history rows compact.
                if (item.keterangan.isNotBlank()) Text(item.keterangan, style = MaterialTheme.typography.bodySmall)
            }
            BadgeBox("Total: ${formatCurrency(state.totalSum).ifEmpty { "0" }}", MaterialTheme.colorScheme.primary)
        }
    ) {
        // Typing a code clears the chosen supplier and its invoices, and Enter looks the code up.
        // The clear action sends an empty code, which resets the supplier, invoice and balances
        // the same way.
        TrxPickField(
            "Kode Supplier", trx.kodeSupplier, vm::onKodeSupplierChange, vm::checkKodeSupplier,
            vm.listSupplier, { "${it.kode} - ${it.nama}" }, vm::onSupplierSelected, { vm.onKodeSupplierChange("") },
            searchIcon, cancelIcon, focus.getValue(FocusTarget.KODE_SUPPLIER)
        )
        Text(state.selectedSupplier?.nama ?: "Belum memilih supplier", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        // With no invoice chosen, the field shows "Memuat..." while the invoices load and stays
        // empty otherwise.
        TrxDropdown(
            "Faktur", state.selectedFaktur?.label() ?: if (state.isSearching) "Memuat..." else "", state.listFaktur,
            { it.label() }, vm::onFakturSelected, focusRequester = focus[FocusTarget.FAKTUR], icon = fakturSearchIcon
        )
        // Enter on Jumlah moves focus to Non Tunai.
        TrxNumberField("Jumlah", trx.jumlah, vm::onJumlahChange, focusRequester = focus[FocusTarget.JUMLAH]) { vm.updateFocusTarget(FocusTarget.NON_TUNAI) }
        // Enter on Non Tunai moves focus to Keterangan.
        TrxNumberField("Non Tunai", trx.nonTunai, vm::onNonTunaiChange, focusRequester = focus[FocusTarget.NON_TUNAI]) { vm.updateFocusTarget(FocusTarget.KETERANGAN) }
        // Tunai is read-only: the view model derives it as jumlah less non-tunai, floored at zero.
        TrxInfoLine("Tunai", trx.tunai)
        CommonCompactOutlinedInput(
            trx.keterangan, vm::onKeteranganChange, "Keterangan",
            Modifier.fillMaxWidth().focusRequester(focus.getValue(FocusTarget.KETERANGAN)).onEnterKey(vm::saveTransaction)
        )
        // The four balance lines come from recompute: each "Akhir" value is its "Awal" value less
        // the amount entered.
        TrxInfoLine("Saldo Hutang Awal", state.saldoAwal)
        TrxInfoLine("Saldo Hutang Akhir", state.saldoAkhir, bold = true)
        TrxInfoLine("Sisa Faktur Awal", state.sisaFakturAwal)
        TrxInfoLine("Sisa Faktur Akhir", state.sisaFakturAkhir, bold = true)
        // While isSaving is true the button shows loading; saveTransaction validates first and may
        // only move focus and show a warning.
        CommonPrimaryButton("SIMPAN", vm::saveTransaction, isLoading = state.isSaving)
    }
}
