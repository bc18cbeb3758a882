/*
 * Lists the report entries as cards in an adaptive grid. Each entry is a LaporanMenuItem that
 * carries its own open action: Rekap Kasir and Hitung Kas push full-screen bindings onto the
 * Voyager navigator, while Dashboard switches section through onNavigate. Rekap Kasir is built
 * first and then dropped when the session lacks its permission.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.laporan.hitung_kas.HitungKasFullScreenBinding
import snr.keikopos.feature.laporan.rekap_kasir.RekapKasirFullScreenBinding
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens

/**
 * Holds a card's text, an icon composable drawn under the card's content colour, and the action
 * run on click.
 */
private class LaporanMenuItem(val title: String, val description: String, val icon: @Composable () -> Unit, val open: () -> Unit)

/** The reports: Rekap Kasir (permission LaporanRekapKasir), Hitung Kas and the Dashboard. */
@Composable
fun LaporanSection(sessionManager: SessionManager, onNavigate: (NavigationItem) -> Unit) {
    /**
     * currentOrThrow throws when no Voyager Navigator encloses this section.
     */
    val navigator = LocalNavigator.currentOrThrow
    /**
     * Without the LaporanRekapKasir permission, takeIf turns Rekap Kasir into null and
     * listOfNotNull removes it, which leaves two cards.
     */
    val items = listOfNotNull(
        LaporanMenuItem("Rekap Kasir", "Rekap kas per kasir per hari, bisa dicetak.", { RekapKasirSearchIcon() }) {
            navigator.push(RekapKasirFullScreenBinding())
        }.takeIf { hasPermission(sessionManager.currentHakAkses, "LaporanRekapKasir") },
        LaporanMenuItem("Hitung Kas", "Hitung uang di laci sebagai setoran hari ini.", { HitungKasSearchIcon() }) {
            navigator.push(HitungKasFullScreenBinding())
        },
        LaporanMenuItem("Dashboard", "Ringkasan transaksi hari ini.", { DashboardSearchIcon() }) {
            // Dashboard changes the section through onNavigate instead of pushing a screen.
            onNavigate(NavigationItem.Dashboard)
        }
    )

    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (CommonUiDimens.isWideScreen) 240.dp else 160.dp),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
    ) {
        // Titles key the items, so they must stay unique within the list.
        items(items, key = { it.title }) { item ->
            CommonSurfaceCard(modifier = Modifier.fillMaxWidth().clickable { item.open() }) {
                Column(
                    modifier = Modifier.padding(CommonUiDimens.spacingMd),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
                ) {
                    // Sets LocalContentColor to primary around the icon. Icons that read it, as
                    // the material3 Icon does for its default tint, are drawn in the primary
                    // colour.
                    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.primary, content = item.icon)
                    Text(item.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(item.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}
