/*
 * Draws the sales history list, either beside a sale on a wide screen or in a bottom sheet on a
 * narrow one. Both entry points hand the same state and actions to HistoryContent and differ only
 * in the compact flag, which picks the smaller icon set. The code only reads PenjualanState and
 * reports every change through PenjualanHistoryActions. Filter and search texts go out as values,
 * a tap on a row sends its noTrx to onExpand, and the row buttons send the row's position in
 * historyList. A row shows its item lines only once historyDetails holds an entry under its noTrx.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.penjualan.PenjualanState
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatDecimal
import snr.keikopos.models.JualHeadModel

/** What the history rows and filters call: texts by value, rows by their index in the list. */
class PenjualanHistoryActions(
    val onDateFilterChange: (String) -> Any?,
    val onStartDateChange: (String) -> Any?,
    val onEndDateChange: (String) -> Any?,
    val onSearchQueryChange: (String) -> Any?,
    val onSearchCategoryChange: (String) -> Any?,
    val onExpand: (String) -> Any?,
    val onApply: (Int) -> Any?,
    val onEdit: (Int) -> Any?,
    val onDelete: (Int) -> Any?,
    val onUndelete: (Int) -> Any?,
    val onReprint: (Int) -> Any?
)

/** The sales history beside the sale on a wide screen. */
@Composable
fun PenjualanHistoryPanel(state: PenjualanState, actions: PenjualanHistoryActions, searchFocus: FocusRequester, modifier: Modifier) {
    /**
     * compact = false selects the full-size search, print, edit, delete and undelete icons.
     */
    CommonSurfaceCard(modifier) { HistoryContent(state, actions, searchFocus, compact = false) }
}

/** The sales history as a sheet over the sale on a narrow screen. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PenjualanHistorySheet(state: PenjualanState, actions: PenjualanHistoryActions, searchFocus: FocusRequester, onDismiss: () -> Unit) {
    // onDismiss runs when the sheet is dismissed, and compact = true selects the smaller icons.
    ModalBottomSheet(onDismissRequest = onDismiss) { HistoryContent(state, actions, searchFocus, compact = true) }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun HistoryContent(s: PenjualanState, a: PenjualanHistoryActions, searchFocus: FocusRequester, compact: Boolean) {
    Column(Modifier.padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
        Text("Riwayat Penjualan (F1 / Esc tutup)", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            // A chip shows as selected when its label equals the current value, and a click sends
            // that same label. So historyDateOptions and historySearchCategories must hold exactly
            // the texts the state stores.
            s.historyDateOptions.forEach { FilterChip(it == s.historyDateFilter, { a.onDateFilterChange(it) }, { Text(it) }) }
            s.historySearchCategories.forEach { FilterChip(it == s.historySearchCategory, { a.onSearchCategoryChange(it) }, { Text(it) }) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
            // The field is tied to searchFocus so the caller can move keyboard focus into it; the
            // placeholder names the current search category.
            CommonCompactOutlinedInput(
                s.historySearchQuery, { a.onSearchQueryChange(it) }, "Cari ${s.historySearchCategory}",
                Modifier.weight(1f).focusRequester(searchFocus),
                trailingIcon = if (compact) ComposableSingletonsComponents.compactSearchIcon else ComposableSingletonsComponents.searchIcon
            )
            // The range fields appear only when the date filter is exactly "Custom", and their
            // text is sent as typed with no date check here.
            if (s.historyDateFilter == "Custom") {
                CommonCompactOutlinedInput(s.historyStartDate, { a.onStartDateChange(it) }, "Dari (yyyy-mm-dd)", Modifier.width(150.dp))
                CommonCompactOutlinedInput(s.historyEndDate, { a.onEndDateChange(it) }, "Sampai", Modifier.width(150.dp))
            }
        }
        if (s.isHistoryLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Deleted transactions stay in the list below but are left out of this count and sum, and
        // a null grandTotal adds 0. For example, rows of 10,000, 5,000 (deleted) and null read as
        // 2 transaksi with a total of 10,000.
        val active = s.historyList.filter { !it.isDeleted }
        Text(
            "${active.size} transaksi · ${formatCurrency(active.sumOf { it.grandTotal ?: 0.0 })}",
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The empty message waits until loading ends, so an empty list during a load shows only
        // the progress bar.
        if (s.historyList.isEmpty() && !s.isHistoryLoading) Text("Belum ada transaksi", color = MaterialTheme.colorScheme.outline)
        LazyColumn {
            // noTrx is the lazy key and must be unique in historyList. i is the position in the
            // full list, deleted rows included, and it is what the row's buttons send.
            itemsIndexed(s.historyList, key = { _, h -> h.noTrx }) { i, h -> HistoryRow(s, h, i, a, compact) }
        }
    }
}

@Composable
private fun HistoryRow(s: PenjualanState, h: JualHeadModel, index: Int, a: PenjualanHistoryActions, compact: Boolean) {
    val c = ComposableSingletonsComponents
    // Deleted rows keep their place but have the number and total struck through.
    val deco = if (h.isDeleted) TextDecoration.LineThrough else null
    // A tap anywhere on the row outside its buttons sends the noTrx; whether that opens or closes
    // the lines is up to the handler.
    Column(Modifier.fillMaxWidth().clickable { a.onExpand(h.noTrx) }.padding(vertical = CommonUiDimens.spacingXXs)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(h.noTrx, fontWeight = FontWeight.SemiBold, textDecoration = deco)
                Text(
                    "${formatDateTimeString(h.tanggal)} · ${h.customerNama ?: ""} · ${h.idUser ?: ""}",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            if (h.isDeleted) BadgeBox("DIHAPUS", MaterialTheme.colorScheme.errorContainer)
            // The KURANG badge shows only when sisa is above 0, with a null sisa counting as 0.
            if ((h.sisa ?: 0.0) > 0) BadgeBox("KURANG ${formatCurrency(h.sisa)}", MaterialTheme.colorScheme.tertiaryContainer)
            Text(formatCurrency(h.grandTotal), fontWeight = FontWeight.Bold, textDecoration = deco, modifier = Modifier.padding(horizontal = 8.dp))
            IconButton({ a.onReprint(index) }, content = if (compact) c.compactPrintIcon else c.printIcon)
            // A deleted row offers only undelete, while an active row offers edit and delete
            // instead; reprint is offered for both.
            if (h.isDeleted) IconButton({ a.onUndelete(index) }, content = if (compact) c.compactUndeleteIcon else c.undeleteIcon)
            else {
                IconButton({ a.onEdit(index) }, content = if (compact) c.compactEditIcon else c.editIcon)
                IconButton({ a.onDelete(index) }, content = if (compact) c.compactDeleteIcon else c.deleteIcon)
            }
        }
        // The lines, the payment summary and the apply button appear only when historyDetails has
        // an entry for this noTrx. An empty list still shows the summary and the button.
        s.historyDetails[h.noTrx]?.let { lines ->
            lines.forEach { d ->
                val k = d.konversi ?: 1.0
                Row(Modifier.padding(start = CommonUiDimens.spacingMd)) {
                    Text(d.namaBarang ?: "", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    Text(
                        "${formatDecimal((d.qty ?: 0.0) / k)} ${d.satuan ?: ""} x ${formatCurrency((d.harga ?: 0.0) * k)} = ${formatCurrency(d.subTotal)}",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Text(
                "Tunai ${formatCurrency(h.tunai)} · Non tunai ${formatCurrency(h.nonTunai)} · Disc ${formatCurrency(h.discAkhir)}",
                Modifier.padding(start = CommonUiDimens.spacingMd), style = MaterialTheme.typography.bodySmall
            )
            // The label offers to apply this transaction to a new one; only the row's index is
            // sent.
            TextButton({ a.onApply(index) }, Modifier.padding(start = CommonUiDimens.spacingXs)) { Text("Terapkan ke transaksi baru") }
        }
        HorizontalDivider()
    }
}
