/*
 * Shows a grid of transaction menu tiles, filtered by the signed-in user's access rights, and
 * routes each tap to a pushed full-screen route, a separate sales window, or a sub-screen shown in
 * place. TransaksiSection holds one nullable string: null shows the grid, four known titles show
 * their embedded screens, and any other string shows a placeholder. The routing compares screen
 * ids against the same title strings that TransaksiMenuGrid builds, so renaming a tile title means
 * changing the string cases too. The back handler and every embedded screen's onBack set the
 * string back to null to return to the grid.
 */
package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import sollero.composeapp.generated.resources.Res
import sollero.composeapp.generated.resources.ic_hutang
import sollero.composeapp.generated.resources.ic_money
import sollero.composeapp.generated.resources.ic_opname
import sollero.composeapp.generated.resources.ic_piutang
import sollero.composeapp.generated.resources.ic_purchase
import sollero.composeapp.generated.resources.ic_return_purchase
import sollero.composeapp.generated.resources.ic_return_sales
import sollero.composeapp.generated.resources.ic_sales
import sollero.composeapp.generated.resources.ic_transfer
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalFullScreenBinding
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangFullScreenBinding
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangScreen
import snr.keikopos.feature.transaksi.pembelian.PembelianFullScreenBinding
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangFullScreenBinding
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangScreen
import snr.keikopos.feature.transaksi.penjualan.PenjualanFullScreenBinding
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindowLauncher
import snr.keikopos.feature.transaksi.returbeli.ReturBeliFullScreenBinding
import snr.keikopos.feature.transaksi.returjual.ReturJualFullScreenBinding
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameFullScreenBinding
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.night700
import snr.keikopos.theme.night800
import snr.keikopos.theme.primary
import snr.keikopos.theme.successSoft
import snr.keikopos.util.BackHandler

@Composable
fun TransaksiSection(sessionManager: SessionManager) {
    // Null means the menu grid is showing. Because this uses remember rather than a saveable
    // state, the chosen sub-screen lasts through recomposition but resets to the grid once this
    // section leaves composition.
    var currentSubScreen by remember { mutableStateOf<String?>(null) }

    // Back Button Handler
    BackHandler(enabled = currentSubScreen != null) {
        // The handler gets enabled only while a sub-screen is open. While the grid is showing, it
        // is disabled and does not take the back press.
        currentSubScreen = null
    }
    // currentOrThrow throws if no Voyager Navigator is provided above this composable, so
    // TransaksiSection must be hosted inside one.
    val navigator = LocalNavigator.currentOrThrow

    // The content lambda branches on its own selectedScreen rather than on currentSubScreen.
    // During a transition, the outgoing state is still drawn with its old value, so the previous
    // screen stays visible while it animates out.
    AnimatedContent(
        targetState = currentSubScreen,
        transitionSpec = {
            if (targetState != null) {
                // Navigasi masuk ke detail (Slide-in dari bawah)
                slideInVertically { height -> height } + fadeIn() togetherWith
                        // Opening a sub-screen: the new content starts one full height below its
                        // place (offset = height) while the old content leaves upward by its
                        // height, so both move up together.
                        slideOutVertically { height -> -height } + fadeOut()
            } else {
                // Pulang ke menu (Slide-in dari atas)
                slideInVertically { height -> -height } + fadeIn() togetherWith
                        // Returning to the grid is the mirror image: the grid drops in from above
                        // and the sub-screen slides out downward.
                        slideOutVertically { height -> height } + fadeOut()
            }
        },
        label = "TransaksiNav"
    ) { selectedScreen ->
        when (selectedScreen) {
            "Hutang" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // These embedded cases are only reached on wide screens. On narrow screens the
                // same titles push a full-screen binding instead and never set currentSubScreen.
                PembayaranHutangScreen(onBack = { currentSubScreen = null })
            }
            "Stock Opname" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                StockOpnameScreen(onBack = { currentSubScreen = null })
            }
            "Piutang" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                PenerimaanPiutangScreen(onBack = { currentSubScreen = null })
            }
            "By Operasional" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                BiayaOperasionalScreen(onBack = { currentSubScreen = null })
            }
            // isWide is read at tap time, not stored. For example, tapping "Hutang" at narrow
            // width pushes PembayaranHutangFullScreenBinding. At wide width it sets
            // currentSubScreen to "Hutang", and AnimatedContent swaps in PembayaranHutangScreen.
            null -> TransaksiMenuGrid(sessionManager = sessionManager) { screenId ->
                val isWide = CommonUiDimens.isWideScreen
                when (screenId) {
                    "Hutang" -> if (!isWide) navigator.push(PembayaranHutangFullScreenBinding()) else currentSubScreen = screenId
                    "Pembelian" -> navigator.push(PembelianFullScreenBinding())
                    "Retur Beli" -> navigator.push(ReturBeliFullScreenBinding())
                    "Retur Jual" -> navigator.push(ReturJualFullScreenBinding())
                    "Penjualan" -> {
                        // Buka sebagai jendela terpisah bila didukung,
                        // selain itu fallback ke layar penuh lewat navigator.
                        if (PenjualanWindowLauncher.isSupported()) {
                            // openWindow leaves currentSubScreen untouched, so the grid stays on
                            // screen behind the separate window.
                            PenjualanWindowLauncher.openWindow()
                        } else {
                            navigator.push(PenjualanFullScreenBinding())
                        }
                    }
                    "Stock Opname" -> if (!isWide) navigator.push(StockOpnameFullScreenBinding()) else currentSubScreen = screenId
                    "Piutang" -> if (!isWide) navigator.push(PenerimaanPiutangFullScreenBinding()) else currentSubScreen = screenId
                    "By Operasional" -> if (!isWide) navigator.push(BiayaOperasionalFullScreenBinding()) else currentSubScreen = screenId
                    else -> currentSubScreen = screenId
                }
            }
            else -> PlaceholderTransaksiScreen(selectedScreen) { currentSubScreen = null }
        }
    }
}

/**
 * Builds the menu tiles for the current access rights and lays them out in an adaptive grid. Every
 * tile's tap goes to the onNavigate it was given.
 */
@Composable
private fun TransaksiMenuGrid(
    sessionManager: SessionManager,
    onNavigate: (String) -> Unit
) {
    // When no access object is present, every hasAccess below falls back to false, so the filtered
    // list and the grid are empty.
    val hak = sessionManager.currentHakAkses
    
    // Filter menu berdasarkan hak akses
    val menuItems = remember(hak) {
        listOf(
            TransaksiMenuItem(
                title = "Penjualan",
                description = "Transaksi penjualan barang ke pelanggan.",
                iconRes = Res.drawable.ic_sales,
                badges = listOf("POS", "Kasir"),
                accentColor = primary,
                hasAccess = hak?.let { hasPermission(it, "Penjualan") } ?: false
            ),
            TransaksiMenuItem(
                title = "Pembelian",
                description = "Penerimaan barang dari supplier.",
                iconRes = Res.drawable.ic_purchase,
                badges = listOf("PO", "Stok"),
                accentColor = successSoft,
                hasAccess = hak?.let { hasPermission(it, "Pembelian") } ?: false
            ),
            TransaksiMenuItem(
                title = "By Operasional",
                description = "Catat pengeluaran rutin operasional.",
                iconRes = Res.drawable.ic_money,
                badges = listOf("Ops"),
                accentColor = neonAqua,
                hasAccess = hak?.let { hasPermission(it, "ByOperasional") } ?: false
            ),
            TransaksiMenuItem(
                title = "Retur Jual",
                description = "Pengembalian barang dari customer.",
                iconRes = Res.drawable.ic_return_sales,
                badges = listOf("RJL"),
                accentColor = errorSoft,
                hasAccess = hak?.let { hasPermission(it, "ReturJual") } ?: false
            ),
            TransaksiMenuItem(
                title = "Retur Beli",
                description = "Pengembalian barang ke supplier.",
                iconRes = Res.drawable.ic_return_purchase,
                badges = listOf("RBL"),
                accentColor = night700,
                hasAccess = hak?.let { hasPermission(it, "ReturBeli") } ?: false
            ),
            TransaksiMenuItem(
                title = "Piutang",
                description = "Monitoring tagihan piutang customer.",
                iconRes = Res.drawable.ic_piutang,
                badges = listOf("A/R"),
                accentColor = successSoft,
                hasAccess = hak?.let { hasPermission(it, "Piutang") } ?: false
            ),
            TransaksiMenuItem(
                title = "Hutang",
                description = "Kelola kewajiban hutang ke supplier.",
                iconRes = Res.drawable.ic_hutang,
                badges = listOf("A/P"),
                accentColor = primary,
                hasAccess = hak?.let { hasPermission(it, "Hutang") } ?: false
            ),
            TransaksiMenuItem(
                title = "Transfer",
                description = "Mutasi stok antar gudang/cabang.",
                iconRes = Res.drawable.ic_transfer,
                badges = listOf("WHS"),
                accentColor = night800,
                hasAccess = hak?.let { hasPermission(it, "Penggunaan") } ?: false
            ),
            TransaksiMenuItem(
                title = "Stock Opname",
                description = "Penyesuaian stok fisik vs sistem.",
                iconRes = Res.drawable.ic_opname,
                badges = listOf("Adj"),
                accentColor = neonAqua,
                hasAccess = hak?.let { hasPermission(it, "Penyesuaian") } ?: false
            )
        ).filter { it.hasAccess }
    }

    // Adaptive fits as many columns as the width allows, each at least the given minimum. For
    // example, ignoring spacing, an 800dp-wide area on a wide screen gives three columns of about
    // 266dp, and on a narrow layout a 360dp area gives two columns of 180dp.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (CommonUiDimens.isWideScreen) 240.dp else 160.dp),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
    ) {
        // Items are keyed by position. When access rights change and the filtered list shrinks,
        // tiles shift into earlier slots.
        items(menuItems) { item ->
            TransaksiMenuItemContent(
                item = item,
                onNavigate = onNavigate
            )
        }
    }
}

/**
 * Fallback screen for menu ids that reach the in-place state but have no real screen. It shows the
 * title with a back button and a notice card.
 */
@Composable
private fun PlaceholderTransaksiScreen(title: String, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // onBack is the caller's lambda that sets currentSubScreen to null, so this button and
            // the system back handler lead to the same grid.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
            Text(text = title, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))
        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            // The title is interpolated as-is, so the message names whichever id was tapped, for
            // example "Transfer".
            Text("Fitur $title sedang dalam proses implementasi.", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
