/*
 * Lays out the sale screen for wide windows as two columns sharing the width 62 to 38. They are
 * filled from shared section composables that take the same state, view model and focus holder.
 * The left column keeps item entry at its natural height and gives the cart the rest, while the
 * right column scrolls as a whole. Buttons reach PenjualanViewModel through small adapter classes
 * or method references, and icons come from the singleton holders.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens

/** Wide screens: item entry and cart on the left; customer, shortcuts and payment on the right. */
@Composable
internal fun PenjualanLandscape(
    state: PenjualanState, vm: PenjualanViewModel, focus: PenjualanFocus, onScanKode: () -> Unit, onScanCustomer: () -> Unit
) {
    val gap = Arrangement.spacedBy(CommonUiDimens.spacingSm)
    Row(Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm), horizontalArrangement = gap) {
        Column(Modifier.weight(0.62f).fillMaxHeight(), verticalArrangement = gap) {
            CommonSurfaceCard(Modifier.fillMaxWidth()) { ItemEntrySection(state, vm, focus, onScanKode, OpenFindBarangFunction(vm)) }
            // weight(1f) inside the column gives the cart whatever height the entry card leaves.
            CommonSurfaceCard(Modifier.fillMaxWidth().weight(1f)) { CartSection(state, vm) }
        }
        // Only this column scrolls, so reaching the payment card on a short window does not move
        // the cart.
        Column(Modifier.weight(0.38f).fillMaxHeight().verticalScroll(rememberScrollState()), verticalArrangement = gap) {
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                // All four icon slots are filled here, whereas the portrait layout passes null for
                // the first.
                CustomerSection(
                    state, vm, focus, onScanCustomer, ComposableSingletonsPenjualanLandscape.personIcon,
                    ComposableSingletonsPenjualanLandscape.personAddIcon, ComposableSingletonsPenjualanLandscape.qrCodeIcon,
                    ComposableSingletonsPenjualanLandscape.searchIcon
                )
            }
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                PpobSection(state, vm, focus, ComposableSingletonsPenjualanPortrait.electricalServicesIcon, ComposableSingletonsPenjualanPortrait.plainSearchIcon)
            }
            // The finder and the pending sales.
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                // The two buttons share the row width equally.
                CommonCompactOutlinedButton("Cari Barang (F5)", OpenFindBarangButtonFunction(vm), Modifier.weight(1f))
                CommonCompactOutlinedButton("Daftar Pending (F9)", vm::openPendingList, Modifier.weight(1f))
            }
            CommonSurfaceCard(Modifier.fillMaxWidth()) { PaymentSection(state, vm, focus) }
        }
    }
}
