/*
 * Draws the start section: a greeting, the store name and a grid of navigation cards. Which cards
 * appear is worked out from the session's access set on every composition. A click passes the
 * card's NavigationItem to onNavigate.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.NavigationItem
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens

/** The start section: who is signed in, and a card for each section the access set opens. */
@Composable
fun HomeSection(sessionManager: SessionManager, onNavigate: (NavigationItem) -> Unit) {
    val hak = sessionManager.currentHakAkses
    // Only these three items are gated, and each maps to its list of permission keys.
    val groups = mapOf(
        NavigationItem.Transaksi to HakAksesKeys.transaksi,
        NavigationItem.Laporan to HakAksesKeys.laporan,
        NavigationItem.MasterData to HakAksesKeys.masterData
    )
    // An item stays if any of its keys passes hasPermission. Items with no entry, Dashboard and
    // Tools, always stay, while a gated item whose key list is empty is dropped, because any on an
    // empty list is false.
    val items = listOf(NavigationItem.Transaksi, NavigationItem.Laporan, NavigationItem.MasterData, NavigationItem.Dashboard, NavigationItem.Tools)
        .filter { item -> groups[item]?.any { hasPermission(hak, it) } ?: true }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        // A null userName leaves just the greeting text.
        Text("Selamat datang, ${sessionManager.userName ?: ""}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // A blank storeName falls back to muNama, and to an empty line when that is null too.
        Text(sessionManager.storeName.ifBlank { sessionManager.muNama ?: "" }, color = MaterialTheme.colorScheme.onSurfaceVariant)
        LazyVerticalGrid(
            columns = GridCells.Adaptive(if (CommonUiDimens.isWideScreen) 220.dp else 150.dp),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
        ) {
            items(items) { item ->
                CommonSurfaceCard(modifier = Modifier.fillMaxWidth().clickable { onNavigate(item) }) {
                    Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                        // The icon is the NavigationItem's drawable resource, tinted with the
                        // primary colour at 32 dp. Its contentDescription is null, so screen
                        // readers rely on the title below it.
                        Icon(painterResource(item.icon), contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(32.dp))
                        Text(item.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
