/*
 * Shows the master data screens the signed-in user may open, as cards in an adaptive grid.
 * masterMenuItems filters the fixed card list by the session's access set, and a click maps the
 * card's key to a Voyager screen through masterScreen and pushes it. The key string therefore ties
 * three things together: the permission check, the lazy item key and the choice of screen.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.master.BarangFullScreenBinding
import snr.keikopos.feature.master.BiayaFullScreenBinding
import snr.keikopos.feature.master.CustomerFullScreenBinding
import snr.keikopos.feature.master.EDCFullScreenBinding
import snr.keikopos.feature.master.HakAksesFullScreenBinding
import snr.keikopos.feature.master.JenisFullScreenBinding
import snr.keikopos.feature.master.LokasiFullScreenBinding
import snr.keikopos.feature.master.PerusahaanFullScreenBinding
import snr.keikopos.feature.master.SupplierFullScreenBinding
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens

/** The master screens the user's access set allows, one card each; a card pushes its screen. */
@Composable
fun MasterDataSection(sessionManager: SessionManager) {
    val navigator = LocalNavigator.currentOrThrow
    val hak = sessionManager.currentHakAkses
    // Recomputed only when hak changes by equality, so an equal access set keeps the filtered list
    // across recompositions.
    val menuItems = remember(hak) { masterMenuItems(hak) }

    // contentPadding adds spacingXXs above and below the grid content.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (CommonUiDimens.isWideScreen) 240.dp else 160.dp),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
    ) {
        // Items are keyed by their permission key, which is unique in masterMenuItems, and each
        // click builds a new screen instance.
        items(menuItems, key = { it.key }) { item ->
            CommonSurfaceCard(modifier = Modifier.fillMaxWidth().clickable { navigator.push(masterScreen(item.key)) }) {
                Column(
                    modifier = Modifier.padding(CommonUiDimens.spacingMd),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
                ) {
                    // The icon is an ImageVector from the Material icon set, tinted primary and
                    // sized 32 dp.
                    Icon(item.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(32.dp))
                    Text(item.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(item.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}

/**
 * Maps a card key to its screen. Any key not listed here, including Perusahaan itself, falls to
 * the else branch and opens PerusahaanFullScreenBinding, so a new card key needs its own branch
 * here.
 */
private fun masterScreen(key: String): Screen = when (key) {
    "Barang" -> BarangFullScreenBinding()
    "Jenis" -> JenisFullScreenBinding()
    "Lokasi" -> LokasiFullScreenBinding()
    "Customer" -> CustomerFullScreenBinding()
    "Supplier" -> SupplierFullScreenBinding()
    "EDC" -> EDCFullScreenBinding()
    "Biaya" -> BiayaFullScreenBinding()
    "Akses" -> HakAksesFullScreenBinding()
    else -> PerusahaanFullScreenBinding()
}
