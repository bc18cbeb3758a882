/*
 * Renders the sale screen's pop-ups from flags in PenjualanState and wires each button to a
 * PenjualanViewModel call. PenjualanDialogs tests every flag on its own, so several dialogs are
 * composed together if their flags are set together. Two private shells carry the shared layout.
 * PenjualanAlert is for confirm/cancel prompts and focuses the confirm button. PenjualanFinder is
 * for size-bounded search windows with a header. The customer finder reads customers from the
 * repository in LocalRepositorySwitcher, while the other dialogs take their data from the passed
 * state.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.models.CustomerModel

/** A dialog whose confirm button takes the focus, so Enter confirms and Esc dismisses. */
@Composable
private fun PenjualanAlert(
    title: String, confirm: String, onConfirm: () -> Unit, onDismiss: () -> Unit, dismiss: String? = "Batal",
    extra: (@Composable () -> Unit)? = null, content: @Composable () -> Unit
) {
    // Focus is requested 50 ms after first composition. runCatching ignores the exception
    // requestFocus throws when the requester is not attached yet, leaving focus where it was.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { delay(50); runCatching { focus.requestFocus() } }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = content,
        confirmButton = { Row { extra?.invoke(); Button(onConfirm, Modifier.focusRequester(focus)) { Text(confirm) } } },
        dismissButton = dismiss?.let { { TextButton(onDismiss) { Text(it) } } }
    )
}

/** A finder window: header, then [content]. */
@Composable
private fun PenjualanFinder(title: String, onClose: () -> Unit, content: @Composable () -> Unit) {
    Dialog(onDismissRequest = onClose) {
        // Width is fixed at 640 dp; the height follows the content up to 560 dp.
        Surface(Modifier.width(640.dp).heightIn(max = 560.dp), shape = MaterialTheme.shapes.large) {
            Column { LocalHeaderSection(title = title, onClose = onClose); content() }
        }
    }
}

/** Every dialog of the sale that [state] says is open. */
@Composable
internal fun PenjualanDialogs(state: PenjualanState, vm: PenjualanViewModel, onClose: () -> Unit) {
    if (state.isFindBarangVisible) {
        // The item finder uses its own Dialog with a fixed 540 dp height instead of
        // PenjualanFinder, and CariBarang receives closeFindBarang as its close action.
        Dialog(onDismissRequest = vm::closeFindBarang) {
            Surface(Modifier.width(640.dp).height(540.dp), shape = MaterialTheme.shapes.large) {
                CariBarang(onClose = vm::closeFindBarang, onItemClick = vm::onBarangSelected)
            }
        }
    }
    if (state.isFindCustomerVisible) FindCustomerDialog(vm)
    if (state.isAddCustomerVisible) AddCustomerDialog(vm)
    if (state.isEditItemVisible) EditItemDialog(state, vm)
    if (state.isPendingVisible) {
        PenjualanFinder("Transaksi Pending", vm::closePendingList) {
            // The empty message is drawn above the list, which then has no rows.
            if (state.pendingList.isEmpty()) Text("Tidak ada transaksi pending", Modifier.padding(CommonUiDimens.spacingMd))
            LazyColumn {
                items(state.pendingList) { h ->
                    Row(Modifier.fillMaxWidth().clickable { vm.selectPending(h) }.padding(horizontal = CommonUiDimens.spacingMd)) {
                        Column(Modifier.weight(1f)) {
                            Text("${h.customerNama} · ${formatCurrency(h.grandTotal)}", fontWeight = FontWeight.SemiBold)
                            Text(formatDateTimeString(h.tanggal), style = MaterialTheme.typography.bodySmall)
                        }
                        IconButton({ vm.deletePending(h) }) { Icon(Icons.Default.Delete, "Hapus", tint = MaterialTheme.colorScheme.error) }
                    }
                    HorizontalDivider()
                }
            }
        }
    }
    if (state.isPendingSaveVisible) {
        PenjualanAlert("Pending", "Ya, Pending", vm::confirmPendingSave, vm::closePendingSave) {
            Text("Simpan transaksi ini (${formatCurrency(state.grandTotal)}) sebagai pending?")
        }
    }
    if (state.isConfirmCancelVisible) {
        // The flag is read once here, so the same value decides both the message and whether
        // confirming also closes the screen after the reset.
        val close = state.confirmCancelShouldClose
        PenjualanAlert("Batalkan Transaksi", "Ya, Batalkan", { vm.resetTransaction(); if (close) onClose() }, vm::dismissConfirmCancel) {
            Text(if (close) "Keranjang belum disimpan. Batalkan transaksi dan tutup?" else "Batalkan transaksi ini?")
        }
    }
    if (state.showChangeModal) {
        // Confirm and dismiss both close the change dialog, and no dismiss button is drawn.
        PenjualanAlert("Transaksi Tersimpan", "OK (Enter)", vm::closeChangeModal, vm::closeChangeModal, dismiss = null) {
            Column {
                Text("Kembalian")
                Text(formatCurrency(state.lastChange), style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.Bold)
            }
        }
    }
    if (state.showUnderpaidConfirmation) {
        PenjualanAlert("Pembayaran Kurang", "Ya, Simpan", vm::confirmUnderpaid, vm::dismissUnderpaid) {
            // kembali is negative when the payment falls short, so it is negated for display: a
            // kembali of -5000 shows an amount of 5000.
            Text("Kurang ${formatCurrency(-state.kembali)}. Simpan sebagai piutang ${state.customerNama}?")
        }
    }
    if (state.showSaveOptionModal) {
        // Three ways to save. Simpan calls savePendingTransaction(false, false), Pending passes
        // true as the first argument, and Cetak passes true as the second. The sign of kembali
        // picks "Kembali" or "Kurang", and abs shows the amount.
        PenjualanAlert(
            "Simpan Transaksi", "Simpan", { vm.savePendingTransaction(false, false) }, vm::closeSaveOption,
            extra = {
                TextButton({ vm.savePendingTransaction(true) }) { Text("Pending") }
                TextButton({ vm.savePendingTransaction(false, true) }) { Text("Cetak") }
            }
        ) { Text("Total ${formatCurrency(state.grandTotal)} · ${if (state.kembali >= 0) "Kembali" else "Kurang"} ${formatCurrency(kotlin.math.abs(state.kembali))}") }
    }
    if (state.authState.isAuthVisible) AuthDialog(state, vm)
    if (state.showUpgradeDialog) {
        // A null message shows an empty body.
        PenjualanAlert("Upgrade Paket", "OK", vm::dismissUpgrade, vm::dismissUpgrade, dismiss = null) { Text(state.upgradeMessage ?: "") }
    }
}

@Composable
private fun FindCustomerDialog(vm: PenjualanViewModel) {
    val repo = LocalRepositorySwitcher.current.customerRepository
    // produceState takes only the first emission of the customer flow, so changes made while the
    // dialog is open are not shown.
    val all by produceState(emptyList<CustomerModel>()) { value = repo.getCustomerFlow().first() }
    var query by remember { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { delay(50); runCatching { focus.requestFocus() } }
    // The filter ignores case, looks in kode and nama, and reruns on each recomposition; an empty
    // query matches every customer.
    val found = all.filter { it.kode.contains(query, true) || it.nama.contains(query, true) }
    PenjualanFinder("Cari Pelanggan", vm::closeFindCustomer) {
        // Enter selects the first match in list order; with no match nothing happens.
        CommonCompactOutlinedInput(
            query, { query = it }, "Kode / Nama (Enter pilih yang pertama)",
            Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd).focusRequester(focus),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { found.firstOrNull()?.let(vm::selectCustomer) })
        )
        LazyColumn {
            items(found) { c ->
                Column(Modifier.fillMaxWidth().clickable { vm.selectCustomer(c) }.padding(horizontal = CommonUiDimens.spacingMd, vertical = 6.dp)) {
                    Text("${c.kode} - ${c.nama}", fontWeight = FontWeight.SemiBold)
                    // A null alamat or tlp is dropped, so the line joins only the values present
                    // together with the points.
                    Text(listOfNotNull(c.alamat, c.tlp, "Poin ${formatCurrency(c.point)}").joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

@Composable
private fun AddCustomerDialog(vm: PenjualanViewModel) {
    // The draft customer lives only in this dialog's remembered state and is lost once the dialog
    // leaves composition.
    var c by remember { mutableStateOf(CustomerModel("", "")) }
    PenjualanAlert("Tambah Pelanggan", "Simpan", { vm.saveNewCustomer(c) }, CloseAddCustomerFunction(vm)) {
        Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            CommonCompactOutlinedInput(c.kode, { c = c.copy(kode = it) }, "Kode")
            CommonCompactOutlinedInput(c.nama, { c = c.copy(nama = it) }, "Nama")
            CommonCompactOutlinedInput(c.alamat ?: "", { c = c.copy(alamat = it) }, "Alamat")
            CommonCompactOutlinedInput(c.tlp ?: "", { c = c.copy(tlp = it) }, "Telepon")
        }
    }
}

@Composable
private fun EditItemDialog(state: PenjualanState, vm: PenjualanViewModel) {
    // If editItemIndex does not point into cartItems, nothing is drawn.
    val item = state.cartItems.getOrNull(state.editItemIndex) ?: return
    PenjualanAlert(
        "Edit ${item.namaBarang ?: item.kodeBarang}", "Simpan", vm::confirmEditItem, vm::closeEditItem,
        extra = { TextButton({ vm.removeItem(state.editItemIndex) }) { Text("Hapus", color = MaterialTheme.colorScheme.error) } }
    ) {
        Column(
            Modifier.onPreviewKeyEvent {
                if (it.type == KeyEventType.KeyDown && it.key == Key.Enter) { vm.confirmEditItem(); true } else false
            },
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)
        ) {
            CommonCompactOutlinedInput(state.editQtyInput, vm::onEditQtyChange, "Qty")
            PenjualanDropdown("Satuan", state.editSatuanInput, state.availableSatuan, { "${it.satuan} (${it.qty})" }, vm::onEditSatuanSelected)
            CommonCompactOutlinedInput(state.editHargaInput, vm::onEditHargaChange, "Harga / satuan")
            CommonCompactOutlinedInput(state.editDiscountInput, vm::onEditDiscountChange, "Potongan")
            // The location picker appears only when there are locations to pick.
            if (state.availableLokasi.isNotEmpty()) {
                PenjualanDropdown("Lokasi", state.editLokasiInput, state.availableLokasi, { it }, vm::onEditLokasiChange)
            }
        }
    }
}

@Composable
private fun AuthDialog(state: PenjualanState, vm: PenjualanViewModel) {
    val auth = state.authState
    PenjualanAlert("Otorisasi Supervisor", "Masuk", vm::confirmAuth, vm::closeAuth) {
        Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            Text("Perubahan riwayat butuh hak akses Editing.", style = MaterialTheme.typography.bodySmall)
            // With no user chosen, the picker shows an empty name.
            PenjualanDropdown("Pengguna", auth.selectedAuthUser?.userName ?: "", auth.authUsers, { it.userName }, vm::onAuthUserSelected)
            CommonCompactOutlinedInput(
                auth.authPasswordInput, vm::onAuthPasswordChange, "Password",
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { vm.confirmAuth() })
            )
            // The error line appears only when the state holds a message.
            auth.authErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
