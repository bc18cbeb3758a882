/*
 * Renders one row of a purchase history list in Compose, with a collapsible detail panel under it.
 * A single PembelianHistoryItemContent is built over the whole list and invoked once per index.
 * The row reads items[index], derives a key and compares it with the shared expandedId state to
 * decide whether its panel is open. Tapping the row or its expand button writes that key, calls
 * onExpand, and lets the panel draw whatever list expandedDetails holds under the same key.
 * isWideScreen picks one of two layouts with the same data, and edit, delete and restore taps pass
 * the item straight to the matching callback.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel

/**
 * Holds the list and all callbacks shared by every row, so each invocation reads the same items,
 * the same expandedDetails map and the same expandedId state. expandedId belongs to the caller and
 * holds at most one key at a time, so opening one row closes whichever row was open before.
 * expandedDetails is keyed by the same key this class derives, not by the raw id.
 */
class PembelianHistoryItemContent(
    private val items: List<BeliHeadModel>,
    private val expandedId: MutableState<String?>,
    private val onExpand: (BeliHeadModel) -> Unit,
    private val expandedDetails: Map<String, List<BeliDetailModel>>,
    private val isWideScreen: State<Boolean>,
    private val onEdit: (BeliHeadModel) -> Unit,
    private val onDelete: (BeliHeadModel) -> Unit,
    private val onUndelete: (BeliHeadModel) -> Unit
) {
    /**
     * Draws the row for items[index], so index must lie within items or the lookup throws. The
     * header column is clickable as a whole, and the accordion body below it is drawn only while
     * this row's key matches expandedId.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Items without a server id fall back to their transaction number
        val key = item.id.ifBlank { item.noTrx ?: "" }
        // Two items that derive the same key, such as two with a blank id and equal noTrx, open
        // and close together and read the same detail list.
        val isExpanded = expandedId.value == key
        val isDeleted = item.isDeleted
        // isExpanded is one of the remember keys, so the lambda is rebuilt after every toggle;
        // kept without it, the lambda would hold the old value and write the same key again.
        // Example: with expandedId "A", tapping row "B" sets it to "B" and calls onExpand for B,
        // which also collapses A. Tapping B again sets null without calling onExpand.
        val onClick = remember(isExpanded, key, onExpand, item) {
            {
                expandedId.value = if (isExpanded) null else key
                if (!isExpanded) onExpand(item)
                Unit
            }
        }

        Column {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick)
                    .padding(CommonUiDimens.spacingSm)
            ) {
                // isWideScreen is a State read during composition, so a change to it recomposes
                // the row and swaps layouts. The wide layout puts the payment badge beside the
                // supplier name, and the narrow one puts it beside the date.
                if (isWideScreen.value) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Text(
                                    text = item.namaSupplier ?: "Tanpa Supplier",
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
                                )
                                // A deleted item also gets its name in the error colour and its
                                // noTrx struck through, and it loses edit and delete in favour of
                                // a restore button.
                                if (isDeleted) {
                                    BadgeBox("DELETED", MaterialTheme.colorScheme.error)
                                }
                                // What is still owed after payments: a null sisaAkhir counts as 0, so it shows
                                // LUNAS, and so does a zero or negative one.
                                if ((item.sisaAkhir ?: 0.0) > 0.0) {
                                    BadgeBox("HUTANG", MaterialTheme.colorScheme.error)
                                } else {
                                    BadgeBox("LUNAS", Color(0xFF4CAF50))
                                }
                            }
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The fallback order here is the reverse of the key's: noTrx comes
                                // first, and the server id is used only when noTrx is null.
                                Text(
                                    text = item.noTrx ?: item.id,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.primary,
                                    textDecoration = if (isDeleted) TextDecoration.LineThrough else null
                                )
                                Text(" • ", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                                Text(formatDateTimeString(item.tanggal), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // Strips every occurrence of userId from offlineId before showing
                                // it. Example: offlineId "u7 15" with userId "u7" becomes " 15",
                                // which trims to "15". If nothing is left after trimming, no label
                                // is drawn.
                                item.offlineId?.let { offId ->
                                    val displayId = offId.replace(item.userId ?: "", "").trim()
                                    if (displayId.isNotEmpty()) {
                                        Text("id: $displayId", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                                    }
                                }
                            }
                        }
                        // The header shows total through formatCurrency as it is, while the
                        // summary in the panel uses 0.0 for a null total.
                        Text(
                            text = formatCurrency(item.total),
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 8.dp)
                        )
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Same toggle as the row click, remembered under the same keys. The
                            // IconButton handles its own tap, so tapping the button toggles once
                            // and not twice.
                            val expandAction = remember(isExpanded, key, onExpand, item) {
                                {
                                    expandedId.value = if (isExpanded) null else key
                                    if (!isExpanded) onExpand(item)
                                    Unit
                                }
                            }
                            IconButton(onClick = expandAction, modifier = Modifier.size(36.dp)) {
                                // The icon is built from isExpanded, so it changes each time the
                                // row opens or closes.
                                PembelianDetailIcon(isExpanded)()
                            }
                            // Only live items can be edited or deleted. Each action object is
                            // remembered against its callback and item, so a new one is made only
                            // when one of them changes.
                            if (!isDeleted) {
                                val editAction = remember(onEdit, item) { EditItemAction(onEdit, item) }
                                IconButton(onClick = editAction, modifier = Modifier.size(36.dp), content = PembelianScreenIcons.wideHistoryEditIcon)
                                val deleteAction = remember(onDelete, item) { DeleteItemAction(onDelete, item) }
                                IconButton(onClick = deleteAction, modifier = Modifier.size(36.dp), content = PembelianScreenIcons.wideHistoryDeleteIcon)
                            } else {
                                val undeleteAction = remember(onUndelete, item) { UndeleteItemAction(onUndelete, item) }
                                IconButton(onClick = undeleteAction, modifier = Modifier.size(36.dp), content = PembelianScreenIcons.wideHistoryRestoreIcon)
                            }
                        }
                    }
                } else {
                    // The narrow layout uses two lines. Name, badges and total go on the first,
                    // and noTrx with the action buttons moves to a second row. The buttons shrink
                    // from 36 dp to 32 dp.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Text(
                                    text = item.namaSupplier ?: "Tanpa Supplier",
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
                                )
                                if (isDeleted) {
                                    BadgeBox("DELETED", MaterialTheme.colorScheme.error)
                                }
                            }
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // Same debt test as the wide layout: a sisaAkhir above zero shows
                                // HUTANG, and a null, zero or negative one shows LUNAS.
                                if ((item.sisaAkhir ?: 0.0) > 0.0) {
                                    BadgeBox("HUTANG", MaterialTheme.colorScheme.error)
                                } else {
                                    BadgeBox("LUNAS", Color(0xFF4CAF50))
                                }
                                Text(formatDateTimeString(item.tanggal), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                // Same userId stripping as the wide layout, but shown in
                                // parentheses instead of after an "id:" prefix.
                                item.offlineId?.let { offId ->
                                    val displayId = offId.replace(item.userId ?: "", "").trim()
                                    if (displayId.isNotEmpty()) {
                                        Text("($displayId)", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                                    }
                                }
                            }
                        }
                        Text(
                            text = formatCurrency(item.total),
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // noTrx takes the width left over and is cut to one line with an ellipsis,
                        // so a long number cannot push the action buttons out of the row.
                        Text(
                            text = item.noTrx ?: item.id,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                            textDecoration = if (isDeleted) TextDecoration.LineThrough else null,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Repeats the row-click toggle for the narrow layout's expand button,
                            // with the same remember keys and the same rule that onExpand runs
                            // only when opening.
                            val expandAction = remember(isExpanded, key, onExpand, item) {
                                {
                                    expandedId.value = if (isExpanded) null else key
                                    if (!isExpanded) onExpand(item)
                                    Unit
                                }
                            }
                            IconButton(onClick = expandAction, modifier = Modifier.size(32.dp)) {
                                PembelianDetailIcon(isExpanded)()
                            }
                            if (!isDeleted) {
                                val editAction = remember(onEdit, item) { EditItemAction(onEdit, item) }
                                IconButton(onClick = editAction, modifier = Modifier.size(32.dp), content = PembelianScreenIcons.narrowHistoryEditIcon)
                                val deleteAction = remember(onDelete, item) { DeleteItemAction(onDelete, item) }
                                IconButton(onClick = deleteAction, modifier = Modifier.size(32.dp), content = PembelianScreenIcons.narrowHistoryDeleteIcon)
                            } else {
                                val undeleteAction = remember(onUndelete, item) { UndeleteItemAction(onUndelete, item) }
                                IconButton(onClick = undeleteAction, modifier = Modifier.size(32.dp), content = PembelianScreenIcons.narrowHistoryRestoreIcon)
                            }
                        }
                    }
                }
            }

            // Detail Section (Accordion)
            if (isExpanded) {
                // A missing map entry and an empty list are handled the same way, so the loading
                // text stays until a non-empty list is stored under this exact key.
                val details = expandedDetails[key] ?: emptyList()
                // The padding before background insets the tinted box from the row edges. The
                // padding after it spaces the content inside the box.
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 8.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f), MaterialTheme.shapes.small)
                    .padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    if (details.isEmpty()) {
                        Text("Memuat detail...", style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(8.dp))
                    } else {
                        // Numbering starts at 1: the third detail line shows "3. ".
                        details.forEachIndexed { dIndex, d ->
                            Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Text("${dIndex + 1}. ", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold)
                                    Text(d.namaBarang ?: "", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                                }
                                Row(modifier = Modifier.padding(top = 2.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Spacer(modifier = Modifier.width(16.dp))
                                    // The item code and the unit appear as badges even when null,
                                    // with an empty label in that case.
                                    BadgeBox(d.kodeBarang ?: "", MaterialTheme.colorScheme.outline)
                                    BadgeBox(d.satuan2 ?: "", MaterialTheme.colorScheme.secondary)
                                    // The discount badge shows only for a positive subDiscount. A
                                    // null or zero value hides it.
                                    d.subDiscount?.let { if (it > 0) BadgeBox("Disc: ${formatCurrency(it)}", MaterialTheme.colorScheme.error) }
                                    // The weighted spacer takes up the free width, which pushes
                                    // the quantity-times-price badge and the subtotal badge to the
                                    // right edge.
                                    Spacer(modifier = Modifier.weight(1f))
                                    // The line subtotal in the next badge is drawn from subTotal
                                    // as stored and is not recomputed from qty and hpp here.
                                    BadgeBox("${formatNumber(d.qty)} x ${formatCurrency(d.hpp)}", MaterialTheme.colorScheme.outline, fontSize = 12.sp)
                                    BadgeBox(formatCurrency(d.subTotal), MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                        // The divider separates the item lines from the totals, so it is drawn
                        // only when at least one detail line was shown.
                        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                    }
                    
                    // Always shown, including while details are still loading, because it comes
                    // from the header item and not from the detail list.
                    PembelianHistorySummaryRow("Total Pembelian", item.total ?: 0.0, true)
                    // The final discount row appears only when discAkhir is positive. Null or zero
                    // hides it.
                    if ((item.discAkhir ?: 0.0) > 0) PembelianHistorySummaryRow("Potongan Akhir", item.discAkhir ?: 0.0)
                    // Cash and non-cash payments are added together, with null counted as 0.
                    // Example: tunai 50000.0 and nonTunai null give 50000.0. This row is shown
                    // even when the sum is 0.
                    val bayar = (item.tunai ?: 0.0) + (item.nonTunai ?: 0.0)
                    PembelianHistorySummaryRow("Total Bayar", bayar)
                    // The debt line and the due date appear only while sisaAkhir is above zero. The due
                    // date is skipped if jthTempo is null.
                    if ((item.sisaAkhir ?: 0.0) > 0) {
                        PembelianHistorySummaryRow("Sisa (Hutang)", item.sisaAkhir ?: 0.0, isSisa = true)
                        // jthTempo goes through the same date formatter as the header date and is
                        // drawn in the error colour under the debt line.
                        item.jthTempo?.let { Text("Jatuh Tempo: ${formatDateTimeString(it)}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error) }
                    }
                }
            }
        }
    }
}
