package snr.keikopos.feature

import org.jetbrains.compose.resources.DrawableResource
import sollero.composeapp.generated.resources.Res
import sollero.composeapp.generated.resources.ic_dashboard
import sollero.composeapp.generated.resources.ic_home
import sollero.composeapp.generated.resources.ic_laporan
import sollero.composeapp.generated.resources.ic_master_data
import sollero.composeapp.generated.resources.ic_tools
import sollero.composeapp.generated.resources.ic_transaksi

/**
 * The main menu sections. MainScreen shows them in declaration order (Dashboard is never listed,
 * but can be selected from Home and Laporan); the title is shown in the menu and the top bar.
 */
enum class NavigationItem(val title: String, val icon: DrawableResource) {
    Home("Home", Res.drawable.ic_home),
    Transaksi("Transaksi", Res.drawable.ic_transaksi),
    Laporan("Laporan", Res.drawable.ic_laporan),
    MasterData("Master Data", Res.drawable.ic_master_data),
    Dashboard("Dashboard", Res.drawable.ic_dashboard),
    Tools("Tools", Res.drawable.ic_tools),
}
