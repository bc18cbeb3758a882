/*
 * Renders the operational expense entry form and, when switched on, a paged history panel, both
 * driven by one BiayaOperasionalViewModel. The screen only reads vm.state and vm.listBiaya and
 * passes every user action back as a method reference, so each edit returns as a new state copy
 * that recomposes the form. Focus moves by writing a FocusTarget into the state: Enter on each
 * number field names the next field, and Enter on the note saves.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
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
import snr.keikopos.feature.shared.TrxHistoryPanel
import snr.keikopos.feature.shared.TrxNumberField
import snr.keikopos.feature.shared.TrxPickField
import snr.keikopos.feature.shared.TrxScreenFrame
import snr.keikopos.feature.shared.onEnterKey
import snr.keikopos.feature.shared.rememberFocusTargets
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalState.FocusTarget
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString

/** Operational expense: pick the expense type, amount split into cash and non-cash, note; history on demand. */
@Composable
fun BiayaOperasionalScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Built after the first frame, as PembelianScreen does: its loads write the state from other threads.
    var viewModel by remember { mutableStateOf<BiayaOperasionalViewModel?>(null) }
    LaunchedEffect(Unit) { viewModel = BiayaOperasionalViewModel(repositorySwitcher, sessionManager) }
    // Until the LaunchedEffect has set the view model, this returns early, so the first
    // composition draws nothing at all.
    val vm = viewModel ?: return
    val state = vm.state
    val trx = state.biayaTrx
    // The focus map is built from every FocusTarget entry and follows state.focusTarget;
    // vm::resetFocus is handed over so the target can be cleared back to null.
    val focus = rememberFocusTargets(FocusTarget.entries, state.focusTarget, vm::resetFocus)
    val icons = ComposableSingletons

    TrxScreenFrame(
        "Biaya Operasional", trx.noTrx, onBack, state.toastMessage, state.toastLevel, vm::consumeToast,
        state.authState, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth,
        actions = {
            CommonCompactOutlinedButton(
                text = if (state.showHistory) "Sembunyikan Riwayat" else "Riwayat", onClick = vm::toggleHistory,
                leadingIcon = if (state.showHistory) Icons.Default.Add else Icons.AutoMirrored.Filled.List
            )
        },
        history = if (!state.showHistory) null else { {
            TrxHistoryPanel(
                state.historyList, state.searchTerm, vm::onSearchTermChange, icons.smallSearchIcon,
                state.historyDateFilter, state.historyDateOptions, vm::onDateFilterChange,
                state.historyStartDate, state.historyEndDate, vm::onStartDateChange, vm::onEndDateChange,
                state.currentPage, state.totalPages, vm::onPageChange,
                { it.isDeleted }, vm::deleteHistory, vm::undeleteHistory, icons.deleteIcon, icons.restoreIcon,
                header = { IconButton(onClick = vm::refreshHistory, enabled = !state.isLoading, content = icons.refreshIcon) }
            ) { item ->
                Text("${item.noTrx} · ${formatDateTimeString(item.tanggal)}", style = MaterialTheme.typography.labelSmall)
                // A row with no namaBiaya shows only its code and amount.
                Text("${item.kodeBiaya} - ${item.namaBiaya ?: ""}  ${formatCurrency(item.jumlah)}", style = MaterialTheme.typography.bodyMedium)
                if (item.keterangan.isNotBlank()) Text(item.keterangan, style = MaterialTheme.typography.bodySmall)
            }
            // The total is the sum over the whole filtered range, not only the visible page; if
            // formatCurrency gives empty text, the badge shows 0.
            BadgeBox("Total: ${formatCurrency(state.totalSum).ifEmpty { "0" }}", MaterialTheme.colorScheme.primary)
        } }
    ) {
        TrxPickField(
            "Kode Biaya", trx.kodeBiaya, vm::onKodeBiayaChange, vm::checkKodeBiaya,
            vm.listBiaya, { "${it.kode} - ${it.nama}" }, vm::onBiayaSelected, { vm.onKodeBiayaChange("") },
            icons.searchIcon, icons.cancelIcon, focus.getValue(FocusTarget.KODE_BIAYA)
        )
        // Shows the name of the expense actually selected, not the typed code, so a code typed
        // without Enter or a pick still reads as not selected.
        Text(state.selectedBiaya?.nama ?: "Belum memilih biaya", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        // Enter chains the focus Jumlah to Tunai to Non Tunai to Keterangan; every amount edit
        // also rebalances the other amount fields in the view model.
        TrxNumberField("Jumlah", trx.jumlah, vm::onJumlahChange, focusRequester = focus[FocusTarget.JUMLAH]) { vm.updateFocusTarget(FocusTarget.TUNAI) }
        TrxNumberField("Tunai", trx.tunai, vm::onTunaiChange, focusRequester = focus[FocusTarget.TUNAI]) { vm.updateFocusTarget(FocusTarget.NON_TUNAI) }
        TrxNumberField("Non Tunai", trx.nonTunai, vm::onNonTunaiChange, focusRequester = focus[FocusTarget.NON_TUNAI]) { vm.updateFocusTarget(FocusTarget.KETERANGAN) }
        CommonCompactOutlinedInput(
            trx.keterangan, vm::onKeteranganChange, "Keterangan",
            Modifier.fillMaxWidth().focusRequester(focus.getValue(FocusTarget.KETERANGAN)).onEnterKey(vm::saveTransaction)
        )
        // isSaving is set before the save coroutine starts and cleared when it ends, which drives
        // the button's loading state.
        CommonPrimaryButton("SIMPAN", vm::saveTransaction, isLoading = state.isSaving)
    }
}
