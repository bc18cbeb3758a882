/*
 * Arranges the wide purchase form: the supplier row, a single entry row and the cart stacked on
 * the left, and the payment panel on the right. Both layouts share the same field composables and
 * the same state, so switching between them keeps whatever was entered. Enter on Qty moves to HPP,
 * and Enter on HPP or Disc adds the line.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonUiDimens

/** Wide entry form: supplier, one entry row and the cart on the left, the payment on the right. */
@Composable
internal fun PembelianLandscape(state: PembelianState, vm: PembelianViewModel, focus: PembelianFocus, onScan: () -> Unit) {
    // Keyed on vm so that one Enter handler is shared by the HPP and Disc fields and rebuilt only
    // for a new view model.
    val addOnEnter = remember(vm) { PembelianEnterAddItem(vm) }
    Row(
        modifier = Modifier.fillMaxSize().padding(top = CommonUiDimens.spacingXs),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
    ) {
        // Weights of 1.8 to 1 give the left column about 64% of the width.
        Column(modifier = Modifier.weight(1.8f), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            PembelianSupplierRow(state, vm, Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
                PembelianKodeField(state, vm, focus, PembelianLandscapeIcons.scanIcon, onScan, Modifier.weight(1.7f))
                PembelianAddMasterButton(vm, PembelianLandscapeIcons.addMasterIcon)
                PembelianSatuanField(state, vm, focus, Modifier.weight(1f))
                PembelianNumberField("Qty", state.inputQty, vm::onQtyChange, Modifier.weight(0.6f), focus.qty, pembelianEnterFocus(vm, PembelianState.FocusTarget.HPP))
                PembelianNumberField("HPP", state.inputHPP, vm::onHPPChange, Modifier.weight(1f), focus.hpp, addOnEnter)
                // Disc has no focus requester, so no focus target can move focus to it.
                PembelianNumberField("Disc", state.inputDiscount, vm::onDiscountChange, Modifier.weight(0.8f), onKey = addOnEnter)
                PembelianAddButton(vm)
            }
            PembelianSelectedInfo(state)
            // The cart takes whatever height is left in the column.
            PembelianCartList(state, vm, Modifier.fillMaxWidth().weight(1f))
        }
        PembelianPaymentPanel(state, vm, focus, Modifier.weight(1f))
    }
}
