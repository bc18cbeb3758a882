/*
 * Arranges the narrow purchase form in one column: a tappable supplier header that shows or hides
 * the supplier row, the code row, the unit, qty, HPP and discount row, then the cart and the
 * payment panel. It uses the same field composables and state as the wide layout, so a rotation
 * keeps whatever was entered. Enter on Qty moves to HPP, and Enter on HPP or Disc adds the line.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.global.CommonUiDimens

/** Narrow entry form: the supplier folds away, the entry takes two rows, the payment sits under the cart. */
@Composable
internal fun PembelianPortrait(state: PembelianState, vm: PembelianViewModel, focus: PembelianFocus, onScan: () -> Unit) {
    // Keyed on vm so that one Enter handler is shared by HPP and Disc and rebuilt only for a new
    // view model.
    val addOnEnter = remember(vm) { PembelianEnterAddItem(vm) }
    Column(
        modifier = Modifier.fillMaxSize().padding(top = CommonUiDimens.spacingXs),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
    ) {
        // The arrow shows whether the supplier row is open; tapping the line toggles it.
        Text(
            "Supplier: ${state.beliHead.namaSupplier ?: ""} ${if (state.isSupplierInfoExpanded) "▲" else "▼"}",
            fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.fillMaxWidth().clickable(onClick = vm::toggleSupplierInfo)
        )
        if (state.isSupplierInfoExpanded) PembelianSupplierRow(state, vm, Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
            // The add button sits on the code row here, because the entry row has no room left for
            // it.
            PembelianKodeField(state, vm, focus, PembelianPortraitIcons.scanIcon, onScan, Modifier.weight(1f))
            PembelianAddMasterButton(vm, PembelianPortraitIcons.addMasterIcon)
            PembelianAddButton(vm)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            PembelianSatuanField(state, vm, focus, Modifier.weight(1f))
            PembelianNumberField("Qty", state.inputQty, vm::onQtyChange, Modifier.weight(0.7f), focus.qty, pembelianEnterFocus(vm, PembelianState.FocusTarget.HPP))
            PembelianNumberField("HPP", state.inputHPP, vm::onHPPChange, Modifier.weight(1f), focus.hpp, addOnEnter)
            PembelianNumberField("Disc", state.inputDiscount, vm::onDiscountChange, Modifier.weight(0.8f), onKey = addOnEnter)
        }
        PembelianSelectedInfo(state)
        // The cart fills the height left after the entry rows, and the payment panel takes its own
        // height below it.
        PembelianCartList(state, vm, Modifier.fillMaxWidth().weight(1f))
        PembelianPaymentPanel(state, vm, focus, Modifier.fillMaxWidth())
    }
}
