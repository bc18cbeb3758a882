/*
 * Lays out the sale screen for narrow windows. A scrolling column holds the customer, PPOB, item
 * entry, cart, pending button and payment cards, with a fixed bar below it. Because the scrolling
 * column takes weight(1f), the bar with the grand total and the Bayar button stays visible at
 * every scroll position. The sections are the same composables the landscape layout uses, fed the
 * same state, view model and focus holder.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency

/** Narrow screens: one scrolling column, with the total and "Bayar" (save options) kept at the bottom. */
@Composable
internal fun PenjualanPortrait(
    state: PenjualanState, vm: PenjualanViewModel, focus: PenjualanFocus, onScanKode: () -> Unit, onScanCustomer: () -> Unit
) {
    Column(Modifier.fillMaxSize()) {
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingSm),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                // The first icon slot is null here, while the other three get the portrait icons.
                CustomerSection(
                    state, vm, focus, onScanCustomer, null, ComposableSingletonsPenjualanPortrait.personAddIcon,
                    ComposableSingletonsPenjualanPortrait.qrCodeIcon, ComposableSingletonsPenjualanPortrait.searchIcon
                )
            }
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                PpobSection(state, vm, focus, ComposableSingletonsPenjualanPortrait.electricalServicesIcon, ComposableSingletonsPenjualanPortrait.plainSearchIcon)
            }
            CommonSurfaceCard(Modifier.fillMaxWidth()) { ItemEntrySection(state, vm, focus, onScanKode, vm::openFindBarang) }
            // Inside the scrolling column the cart card is bounded between 120 and 360 dp, so it
            // always has a finite height.
            CommonSurfaceCard(Modifier.fillMaxWidth().heightIn(min = 120.dp, max = 360.dp)) { CartSection(state, vm) }
            CommonCompactOutlinedButton("Daftar Pending (F9)", vm::openPendingList)
            CommonSurfaceCard(Modifier.fillMaxWidth()) { PaymentSection(state, vm, focus) }
        }
        Row(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            Text(formatCurrency(state.grandTotal), Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
            // Bayar opens the save options and is disabled while the cart is empty.
            Button(onClick = vm::openSaveOption, enabled = state.cartItems.isNotEmpty()) { Text("Bayar") }
        }
    }
}
