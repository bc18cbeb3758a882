/*
 * Draws the PPOB part of the sales screen from PenjualanState and turns each click into a
 * PenjualanViewModel call. It keeps no state of its own beyond the clipboard handle and a scroll
 * position. PpobSection sits inside the sale and folds on state.isPpobExpanded. PpobDialogs is
 * drawn once at screen level and shows whichever windows the state's visibility flags ask for; its
 * two product lists share the generic PpobList. Prices of products and bills are the provider's
 * price plus vm.ppobUpsell for the product type, or for "postpaid" on a bill, and every close or
 * dismiss goes through vm.closePpobDialogs.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import snr.keikopos.feature.transaksi.penjualan.PenjualanState.FocusTarget
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.formatCurrency

/** The folding PPOB section: services, customer number (Ctrl+P), balance, the chosen product and the last result. */
@Composable
internal fun PpobSection(
    state: PenjualanState, vm: PenjualanViewModel, focus: PenjualanFocus,
    headerIcon: @Composable () -> Unit, findIcon: @Composable () -> Unit
) {
    // The clipboard is taken here, in composition, because the Copy button's click lambda cannot
    // read a CompositionLocal itself.
    val clipboard = LocalClipboardManager.current
    Column(Modifier.padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            headerIcon()
            Text(" PPOB", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The balance stays visible while the section is folded and shows whatever
            // state.iakBalance last held. Cek Saldo is disabled while a check runs, so this button
            // cannot start a second one.
            Text("Saldo ${formatCurrency(state.iakBalance)}", style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = vm::checkSaldo, enabled = !state.isCheckingSaldo) { Text("Cek Saldo") }
            IconButton(onClick = vm::togglePpob) {
                // Only the icon follows isPpobExpanded; togglePpob flips the flag.
                Icon(if (state.isPpobExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, contentDescription = null)
            }
        }
        // When folded, the header row above is all that is drawn. return@Column leaves only the
        // Column's lambda, not PpobSection.
        if (!state.isPpobExpanded) return@Column
        // Each service is a pair of service name and category. The row scrolls sideways when the
        // chips outgrow the width.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            // A chip is selected only when both parts match the state, so a service that appears
            // with two categories shows as two chips, the "Pascabayar" one labelled with " Pasca".
            state.availableServices.forEach { s ->
                FilterChip(
                    selected = state.selectedService == s.first && state.selectedCategory == s.second,
                    onClick = { vm.selectPpobService(s) },
                    label = { Text(s.first.uppercase() + if (s.second == "Pascabayar") " Pasca" else "") }
                )
            }
        }
        // The trailing button goes through openFindMopul, which opens the postpaid or the prepaid
        // list depending on the selected category.
        PenjualanField(state.noHpInput, vm::onNoHpInputChange, "Nomor Pelanggan (Ctrl+P)", FocusTarget.NoHp, vm, focus, Modifier.fillMaxWidth()) {
            IconButton(onClick = vm::openFindMopul, content = findIcon)
        }
        // The product row and its Proses button appear only once a prepaid product is chosen. The
        // price shown adds ppobUpsell for the product's type: a price of 10000 with an upsell of
        // 2000 shows as 12000, formatted.
        state.selectedPrepaidItem?.let { p ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${p.description} · ${formatCurrency(p.price + vm.ppobUpsell(p.type))}", Modifier.weight(1f))
                // Disabled while isIakProcessing, so this button cannot send a second top-up
                // during a running one. The label changes to show the wait.
                Button(onClick = vm::processTopUp, enabled = !state.isIakProcessing) { Text(if (state.isIakProcessing) "Proses..." else "Proses") }
            }
        }
        // A non-empty ppobRefId marks that a result has arrived. The ref, SN, status and date are
        // shown straight from the state.
        if (state.ppobRefId.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Ref ${state.ppobRefId} · SN ${state.sn}\n${state.status} · ${state.tglTrx}",
                    Modifier.weight(1f), style = MaterialTheme.typography.bodySmall
                )
                // Copies the text ppobResultText builds at click time, not the text drawn here.
                TextButton(onClick = { clipboard.setText(AnnotatedString(vm.ppobResultText())) }) { Text("Copy") }
            }
        }
    }
}

/** A PPOB product list window: each row a name and the sale price. */
@Composable
private fun <T> PpobList(title: String, items: List<T>, vm: PenjualanViewModel, line: (T) -> Pair<String, String>, onPick: (T) -> Unit) {
    // Tapping outside the window and the header's close button both call closePpobDialogs.
    Dialog(onDismissRequest = vm::closePpobDialogs) {
        // The width is fixed and the height capped; a longer list scrolls inside.
        Surface(Modifier.width(560.dp).heightIn(max = 520.dp), shape = MaterialTheme.shapes.large) {
            Column {
                LocalHeaderSection(title = title, onClose = vm::closePpobDialogs)
                // An empty list still opens the window: the message shows above an empty
                // LazyColumn.
                if (items.isEmpty()) Text("Produk tidak ditemukan", Modifier.padding(CommonUiDimens.spacingMd))
                LazyColumn {
                    items(items) { item ->
                        val (name, price) = line(item)
                        // The whole row is the click target. The line lambda maps each item to the
                        // pair shown (name on the left, bold value on the right), and onPick
                        // receives the item itself.
                        Row(Modifier.fillMaxWidth().clickable { onPick(item) }.padding(CommonUiDimens.spacingSm)) {
                            Text(name, Modifier.weight(1f)); Text(price, fontWeight = FontWeight.Bold)
                        }
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}

/** The PPOB dialogs that [state] says are open: prepaid list, postpaid list, postpaid bill detail. */
@Composable
internal fun PpobDialogs(state: PenjualanState, vm: PenjualanViewModel) {
    // Prepaid: the title names the service and the customer number typed. Each price is the item
    // price plus ppobUpsell for the item's type, the same sum PpobSection shows for the chosen
    // product.
    if (state.isPrepaidListVisible) PpobList("Produk ${state.selectedService.uppercase()} · ${state.noHpInput}", state.prepaidList, vm,
        { it.description to formatCurrency(it.price + vm.ppobUpsell(it.type)) }, vm::selectPrepaidProduct)
    // Postpaid: the right column carries the product code rather than a price. The amount appears
    // only in the bill detail.
    if (state.isPostpaidListVisible) PpobList("Pascabayar ${state.selectedService.uppercase()}", state.postpaidList, vm,
        { it.nama to it.code }, vm::selectPostpaidProduct)
    // bill is read once, so the text and the Bayar button's enabled check see the same value.
    if (state.isPostpaidDetailVisible) {
        val bill = state.postpaidBill
        // With no bill yet it says loading while isIakProcessing, and otherwise that none is
        // available. The total is bill.price (0 when null) plus ppobUpsell("postpaid"): a price of
        // 150000 with an upsell of 2500 gives 152500. Bayar needs a bill and no request running.
        AlertDialog(
            onDismissRequest = vm::closePpobDialogs,
            title = { Text("Tagihan ${state.selectedPostpaidItem?.nama.orEmpty()}") },
            text = {
                if (bill == null) Text(if (state.isIakProcessing) "Memuat tagihan..." else "Tagihan tidak tersedia")
                else Text(
                    "No. Pelanggan: ${bill.customerId}\nNama: ${bill.customerName}\nPeriode: ${bill.period}\n" +
                        "Tagihan: ${formatCurrency(bill.nominal)}\nAdmin: ${formatCurrency(bill.admin)}\n" +
                        "Total: ${formatCurrency((bill.price ?: 0.0) + vm.ppobUpsell("postpaid"))}"
                )
            },
            confirmButton = { Button(onClick = vm::payPostpaid, enabled = bill != null && !state.isIakProcessing) { Text("Bayar") } },
            dismissButton = { TextButton(onClick = vm::closePpobDialogs) { Text("Batal") } }
        )
    }
}
