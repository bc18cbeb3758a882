/*
 * Draws the stock opname form and its history on a StockOpnameViewModel that it creates itself
 * after the first composition. Each field reads the view model state and writes back through one
 * of its methods. Focus moves by setting state.focusTarget, which is passed to
 * rememberFocusTargets together with resetFocus. The key actions chain the entry: the code field
 * looks the item up, the counted stock moves on to the note, and the note saves. The item finder
 * covers the whole screen while state.showFindBarang is set.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.TrxDropdown
import snr.keikopos.feature.shared.TrxHistoryPanel
import snr.keikopos.feature.shared.TrxInfoLine
import snr.keikopos.feature.shared.TrxNumberField
import snr.keikopos.feature.shared.TrxScreenFrame
import snr.keikopos.feature.shared.onEnterKey
import snr.keikopos.feature.shared.rememberFocusTargets
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameState.FocusTarget
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber

/**
 * Stock opname: the item (typed or scanned code, or the finder) and location, the stock the system
 * holds, the counted stock and the difference saved as an adjustment; history beside it.
 */
@Composable
fun StockOpnameScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Built after the first frame, as PembelianScreen does: its loads write the state from other threads.
    var viewModel by remember { mutableStateOf<StockOpnameViewModel?>(null) }
    LaunchedEffect(Unit) { viewModel = StockOpnameViewModel(repositorySwitcher, sessionManager) }
    // Returns without drawing anything until the effect above has stored the view model.
    val vm = viewModel ?: return
    val state = vm.state
    val trx = state.opnameTrx
    // One focus entry for each FocusTarget, built together with the current target and
    // vm.resetFocus.
    val focus = rememberFocusTargets(FocusTarget.entries, state.focusTarget, vm::resetFocus)

    Box(modifier = Modifier.fillMaxSize()) {
        // Each history row shows the number, time and location, then the item, then the system,
        // counted and difference figures in the item's unit.
        TrxScreenFrame(
            "Stock Opname", trx.noTrx, onBack, state.toastMessage, state.toastLevel, vm::consumeToast,
            state.authState, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth,
            history = {
                TrxHistoryPanel(
                    state.historyList, state.searchTerm, vm::onSearchTermChange, searchIconSmall,
                    state.historyDateFilter, state.historyDateOptions, vm::onDateFilterChange,
                    state.historyStartDate, state.historyEndDate, vm::onStartDateChange, vm::onEndDateChange,
                    state.currentPage, state.totalPages, vm::onPageChange,
                    { it.isDeleted }, vm::deleteHistory, vm::undeleteHistory, deleteIcon, restoreIcon
                ) { item ->
                    Text("${item.noTrx} · ${formatDateTimeString(item.tanggal)} · ${item.lokasi}", style = MaterialTheme.typography.labelSmall)
                    Text("${item.kodeBarang} - ${item.namaBarang ?: ""}", style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "Sistem ${formatNumber(item.stokSistem)} · Fisik ${formatNumber(item.stokFisik)} · Selisih ${formatNumber(item.selisih)} ${item.satuan ?: ""}",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        ) {
            // Enter in the code field runs the same lookup as the check button.
            CommonCompactOutlinedInput(
                value = state.inputKode, onValueChange = vm::onKodeInputChange, label = "Kode / Barcode Barang",
                modifier = Modifier.fillMaxWidth().focusRequester(focus.getValue(FocusTarget.KODE_BARANG)).onEnterKey(vm::checkBarang),
                trailingIcon = {
                    Row {
                        // The scanner types the barcode into the focused field and ends it with Enter.
                        IconButton(onClick = { vm.updateFocusTarget(FocusTarget.KODE_BARANG) }, content = qrCodeIcon)
                        IconButton(onClick = vm::checkBarang, content = checkBarangIcon)
                        IconButton(onClick = vm::openFindBarang, content = searchIcon)
                        // The clear button appears as soon as any code is typed or an item is
                        // loaded. Clearing keeps the location and the transaction number.
                        if (state.hasBarang || state.inputKode.isNotEmpty()) IconButton(onClick = vm::clearBarang, content = cancelIcon)
                    }
                }
            )
            // Three cases, in order: a loaded item shows its name and unit, a running lookup shows
            // Mencari..., and otherwise the not-chosen hint appears.
            Text(
                if (state.hasBarang) "${trx.namaBarang ?: ""} (${trx.satuan ?: ""})" else if (state.isSearching) "Mencari..." else "Belum memilih barang",
                style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary
            )
            // Picking a location stores its code. With an item loaded, the view model then reads
            // the system stock again.
            TrxDropdown(
                "Lokasi", trx.lokasi, state.listLokasi, { "${it.kode} - ${it.nama ?: ""}" }, { vm.onLokasiChange(it.kode) }
            )
            TrxInfoLine("Stok Sistem", trx.stokSistem)
            // Changing the counted stock recomputes Selisih at once. The trailing action moves
            // focus to the note field.
            TrxNumberField("Stok Fisik", trx.stokFisik, vm::onStokFisikChange, focusRequester = focus[FocusTarget.STOK_FISIK]) {
                vm.updateFocusTarget(FocusTarget.KETERANGAN)
            }
            // Selisih is counted stock minus system stock, so 8 counted against 10 recorded shows
            // -2.
            TrxInfoLine("Selisih", trx.selisih, bold = true)
            // Enter in the note saves, the same as the SIMPAN button.
            CommonCompactOutlinedInput(
                trx.keterangan, vm::onKeteranganChange, "Keterangan",
                Modifier.fillMaxWidth().focusRequester(focus.getValue(FocusTarget.KETERANGAN)).onEnterKey(vm::saveTransaction)
            )
            // Disabled until an item is loaded. Saving reads the system stock again before
            // writing.
            CommonPrimaryButton("SIMPAN", vm::saveTransaction, enabled = state.hasBarang, isLoading = state.isSaving)
        }
        // Declared after TrxScreenFrame inside the Box, so the finder is drawn over the form.
        // Choosing an item closes the finder and runs the lookup.
        if (state.showFindBarang) {
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
                CariBarang(onClose = vm::closeFindBarang, onItemClick = vm::onBarangSelected)
            }
        }
    }
}
