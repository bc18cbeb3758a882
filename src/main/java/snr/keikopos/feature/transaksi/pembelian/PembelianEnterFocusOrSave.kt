/*
 * Turns an Enter key press on the purchase screen into one action: it moves focus to the due-date
 * field or saves the transaction, depending on the remaining balance.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PembelianEnterFocusOrSave(
    private val state: PembelianState,
    private val viewModel: PembelianViewModel,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            // An outstanding balance needs a due date before the transaction can be saved
            if (state.sisa > 0.0) viewModel.updateFocusTarget(PembelianState.FocusTarget.JatuhTempo)
            else viewModel.saveTransaction()
            // Both branches return true so the Enter press is consumed; key-up events and other
            // keys return false and pass on to other handlers.
            true
        } else {
            false
        }
    }
}
