/*
 * Shows whichever purchase dialogs the purchase state flags, each drawing from that state and
 * sending actions to the view model. Several can be flagged at once, and they compose in a fixed
 * order, with the supervisor auth dialog last. The price dialog edits local copies of the selling
 * prices and hands them over only when confirmed. The add-item flow asks about an unknown code,
 * then opens the item master full screen and enters the saved item.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.master.BarangScreen
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.SupervisorAuthDialog
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.formatCurrency

/** Every dialog the purchase state can open. */
@Composable
internal fun PembelianDialogs(state: PembelianState, vm: PembelianViewModel) {
    // The flag is remembered out here so that it outlives one opening of the price dialog. Each
    // closing path of the dialog resets it, so the next opening copies fresh prices from the
    // state.
    val priceInitialized = remember { mutableStateOf(false) }
    if (state.showPriceUpdateModal) PriceUpdateDialog(state, vm, priceInitialized)
    if (state.showEditItemDialog) EditItemDialog(state, vm)
    if (state.showFindSupplier) FindSupplierDialog(state, vm)
    if (state.showAddBarangWarning) AddBarangMaster(state, vm)
    // The item search covers the whole screen and shows HPP; choosing an item goes to
    // onBarangSelected.
    if (state.showFindBarang) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            CariBarang(showHPP = true, onClose = vm::closeFindBarang, onItemClick = vm::onBarangSelected)
        }
    }
    if (state.authState.isAuthVisible) {
        SupervisorAuthDialog(state.authState, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth)
    }
}

/**
 * The purchase price changed: the selling prices may be set again before the line is added. Esc adds
 * the line without touching the prices.
 */
@Composable
private fun PriceUpdateDialog(state: PembelianState, vm: PembelianViewModel, initialized: androidx.compose.runtime.MutableState<Boolean>) {
    // Local copies let the prices be edited without touching the state until "Update Harga" is
    // pressed.
    var harga by remember { mutableStateOf(0.0) }
    var multi by remember { mutableStateOf(state.listMultiPrice) }
    // The copy from the state happens once per opening, during the first composition; after that
    // only the user's edits change these values.
    if (!initialized.value) {
        harga = state.hargaJualInput
        multi = state.listMultiPrice
        initialized.value = true
    }
    // The new cost is per base unit; for example, an HPP of 120,000 with konversi 12 shows 10,000.
    val hppBaru = state.inputHPP / state.konversi
    val hargaFocus = remember { FocusRequester() }
    // requestFocus throws if the requester is not yet attached, so the error is caught rather than
    // crashing the dialog.
    LaunchedEffect(Unit) { runCatching { hargaFocus.requestFocus() } }
    // onDismissRequest does nothing, so a click outside cannot close the dialog; only the two
    // buttons or Esc do.
    AlertDialog(
        onDismissRequest = {},
        modifier = Modifier.onKeyEvent(EscapeClosesPriceModal(vm, initialized)),
        title = { Text("Update Harga Jual") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                Text(state.selectedBarang?.nama ?: "", fontWeight = FontWeight.Bold)
                Text("HPP ${formatCurrency(state.initialHPP)} → ${formatCurrency(hppBaru)} / ${state.selectedBarang?.satuan ?: ""}")
                PembelianNumberField("Harga Jual ${state.selectedBarang?.satuan ?: ""}", harga, { harga = it }, Modifier.fillMaxWidth(), hargaFocus)
                // Editing a unit price also sets its combined price to the price times the unit's
                // qty, with a null qty counting as 1; for example, 5,000 with qty 12 gives 60,000.
                // The edit writes to a new list so the change is observed.
                multi.forEachIndexed { i, mp ->
                    PembelianNumberField("Harga ${mp.satuan ?: ""} (isi ${formatCurrency(mp.qty)})", mp.harga ?: 0.0, { v ->
                        multi = multi.toMutableList().also { it[i] = mp.copy(harga = v, hargaGab = v * (mp.qty ?: 1.0)) }
                    }, Modifier.fillMaxWidth())
                }
            }
        },
        confirmButton = { CommonCompactButton("Update Harga", { initialized.value = false; vm.executeUpdateBarang(harga, multi) }) },
        dismissButton = { CommonCompactOutlinedButton("Tanpa Update", { initialized.value = false; vm.addWithoutUpdate() }) }
    )
}

@Composable
private fun EditItemDialog(state: PembelianState, vm: PembelianViewModel) {
    // An index outside the cart gives no item, and the dialog then shows an empty name.
    val item = state.cartItems.getOrNull(state.editItemIndex)
    AlertDialog(
        onDismissRequest = vm::closeEditItem,
        title = { Text("Edit Item") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                Text(item?.namaBarang ?: "", fontWeight = FontWeight.Bold)
                // The unit choices come from the multi-price list, with null units dropped.
                PembelianDropdown("Satuan", state.editSatuanInput, state.listMultiPrice.mapNotNull { it.satuan }, vm::onEditSatuanChange, Modifier.fillMaxWidth())
                CommonCompactOutlinedInput(state.editQtyInput, vm::onEditQtyChange, "Qty", Modifier.fillMaxWidth())
                CommonCompactOutlinedInput(state.editHPPInput, vm::onEditHPPChange, "HPP", Modifier.fillMaxWidth())
                CommonCompactOutlinedInput(state.editDiscountInput, vm::onEditDiscountChange, "Diskon", Modifier.fillMaxWidth())
                // Location choices are listed by their kode.
                PembelianDropdown("Lokasi", state.editLokasiInput, state.listLokasi.map { it.kode }, vm::onEditLokasiChange, Modifier.fillMaxWidth())
            }
        },
        confirmButton = { CommonCompactButton("Simpan", vm::saveEditItem) },
        dismissButton = { CommonCompactOutlinedButton("Batal", vm::closeEditItem) }
    )
}

@Composable
private fun FindSupplierDialog(state: PembelianState, vm: PembelianViewModel) {
    var term by remember { mutableStateOf("") }
    // The filter is case-insensitive on code or name; an empty term matches every supplier.
    val list = state.listSupplier.filter { it.kode.contains(term, true) || it.nama.contains(term, true) }
    AlertDialog(
        onDismissRequest = vm::closeFindSupplier,
        title = { LocalHeaderSection(title = "Cari Supplier", onClose = vm::closeFindSupplier) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                CommonCompactOutlinedInput(term, { term = it }, "Kode / Nama Supplier", Modifier.fillMaxWidth())
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    // Rows are keyed by supplier code, which LazyColumn requires to be unique
                    // within the list.
                    items(list, key = { it.kode }) { s ->
                        Column(modifier = Modifier.fillMaxWidth().clickable { vm.onSupplierSelected(s) }.padding(vertical = 6.dp)) {
                            Text(s.nama, fontWeight = FontWeight.SemiBold)
                            Text("${s.kode} · ${s.alamat ?: ""}", style = MaterialTheme.typography.labelSmall)
                        }
                        HorizontalDivider()
                    }
                }
            }
        },
        confirmButton = {}
    )
}

/** An unknown code first asks; then the item master opens and the saved item is entered. */
@Composable
private fun AddBarangMaster(state: PembelianState, vm: PembelianViewModel) {
    // Without a pending barcode the question is skipped and the item master opens at once.
    var confirmed by remember { mutableStateOf(state.pendingBarcode == null) }
    if (!confirmed) {
        AlertDialog(
            onDismissRequest = vm::closeAddBarang,
            title = { Text("Barang tidak ditemukan") },
            text = { Text("Kode \"${state.pendingBarcode}\" belum ada di master barang.") },
            confirmButton = { CommonCompactButton("Tambah Barang Master", { confirmed = true }) },
            dismissButton = { CommonCompactOutlinedButton("Batal", vm::closeAddBarang) }
        )
    } else {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            // A saved item closes the master and is entered as the selected item.
            BarangScreen(onBack = vm::closeAddBarang, onResult = { vm.closeAddBarang(); vm.onBarangSelected(it) })
        }
    }
}
