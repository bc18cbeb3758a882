/*
 * Shows today's totals for each DayFigure from the daily-user repository in a grid of cards, with
 * an optional detail card underneath that lists the transactions of the chosen figure. One
 * LaunchedEffect, keyed on a reload counter, fills a map from figure to list. The grid and the
 * detail card both read that map, so a reload refreshes both. The opened state picks which figure
 * the detail card shows, and null hides it.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.NavigationItem
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.DayTransaction
import snr.keikopos.shared.repository.DayFigure
import snr.keikopos.util.DateTimeUtils

/**
 * Today's figures from the local database: a card per kind of transaction with its total and
 * count; a card opens the list of that day's transactions.
 */
@Composable
fun DashboardSection(onNavigate: (NavigationItem) -> Unit) {
    val repository = LocalRepositorySwitcher.current.getDailyUserRepository()
    // The date is taken once, when the section first composes, and then kept; Muat Ulang
    // re-queries that same date.
    val date = remember { DateTimeUtils.getCurrentDate() }
    var reload by remember { mutableIntStateOf(0) }
    var rows by remember { mutableStateOf<Map<DayFigure, List<DayTransaction>>>(emptyMap()) }
    var opened by remember { mutableStateOf<DayFigure?>(null) }
    // Runs on first composition and again each time reload is incremented. The map is assigned
    // only after every figure has been queried, so the cards keep their previous values, or zeros
    // at the start, until then.
    LaunchedEffect(reload) {
        rows = DayFigure.entries.associateWith { repository.getDayTransactions(it, date) }
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            Text("Hari ini, $date", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            CommonCompactOutlinedButton("Muat Ulang", onClick = { reload++ })
            CommonCompactOutlinedButton("Laporan", onClick = { onNavigate(NavigationItem.Laporan) })
        }
        // Adaptive columns fit as many as the width allows at the minimum size, for example four
        // at 150 dp in a 700 dp width before spacing. weight(1f) gives the grid whatever height
        // the header row and the detail card leave, so an open detail card shrinks the grid.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(if (CommonUiDimens.isWideScreen) 220.dp else 150.dp),
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
        ) {
            // A figure missing from the map counts as an empty list, so its card shows a zero
            // total and 0 transaksi.
            items(DayFigure.entries) { figure ->
                val list = rows[figure].orEmpty()
                CommonSurfaceCard(modifier = Modifier.fillMaxWidth().clickable { opened = figure }) {
                    Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                        Text(figure.title, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text(formatCurrency(list.sumOf { it.amount }), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        Text("${list.size} transaksi", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
        // Clicking another card replaces the detail, and the close button sets opened back to
        // null.
        opened?.let { figure ->
            CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(CommonUiDimens.spacingMd)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(figure.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        IconButton(onClick = { opened = null }) { DashboardCloseIconLabelled() }
                    }
                    val list = rows[figure].orEmpty()
                    if (list.isEmpty()) Text("Belum ada transaksi", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Capped at 320 dp so that a long list scrolls inside the card. Each row is
                    // keyed by noTrx, which must be unique within one list because Compose rejects
                    // duplicate keys.
                    LazyColumn(Modifier.heightIn(max = 320.dp)) {
                        items(list, key = { it.noTrx }) { t ->
                            Row(Modifier.fillMaxWidth().padding(vertical = CommonUiDimens.spacingXXs)) {
                                // Weights of 1, 0.6, 0.8 and 0.8 split the row width, so the
                                // transaction number gets 1/3.2 of it, about 31 percent.
                                Text(t.noTrx, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                                // Drops the first 11 characters, which for a yyyy-MM-dd HH:mm:ss
                                // value leaves only the time; a shorter string becomes empty.
                                Text(t.tanggal.drop(11), Modifier.weight(0.6f))
                                Text(t.user, Modifier.weight(0.8f))
                                Text(formatCurrency(t.amount), Modifier.weight(0.8f), fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}
