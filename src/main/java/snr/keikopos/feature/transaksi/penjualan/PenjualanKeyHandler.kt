/*
 * Turns raw key presses on the sales screen into actions, acting as a KeyEvent-to-Boolean function
 * whose true result means the event was consumed. Each key reads the shared PenjualanState and
 * then either calls a PenjualanViewModel action or moves focus through one of the injected
 * FocusRequesters. While history is shown, F1, Escape and Enter with the change modal open still
 * act. Other function keys and Plus are swallowed without effect. Enter and arrow routing depends
 * on state.activeFocus, so that field must reflect the field that really holds focus.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import snr.keikopos.feature.transaksi.penjualan.PenjualanState.FocusTarget

/**
 * Each FocusRequester must be attached to its composable before a shortcut targets it, since
 * requestFocus on an unattached requester fails.
 */
internal class PenjualanKeyHandler(
    private val state: PenjualanState,
    private val viewModel: PenjualanViewModel,
    private val noHpFocusRequester: FocusRequester,
    private val customerFocusRequester: FocusRequester,
    private val discAkhirFocusRequester: FocusRequester,
    private val cashFocusRequester: FocusRequester,
    private val simpanFocusRequester: FocusRequester,
    private val cetakFocusRequester: FocusRequester,
    private val pendingFocusRequester: FocusRequester,
    private val hargaFocusRequester: FocusRequester,
    private val discFocusRequester: FocusRequester,
    private val onBack: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Plus/Equals is consumed for every event type, before the
        // KeyDown-only filter; the edit modal opens on KeyDown only.
        if (event.key == Key.NumPadAdd || event.key == Key.Plus || event.key == Key.Equals) {
            if (event.type == KeyEventType.KeyDown && !state.showHistory) {
                viewModel.openEditTopItem()
            }
            return true
        }
        // Non-KeyDown events fall through unconsumed, so each press runs a shortcut once rather
        // than again on release.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.P -> {
                // A bare P returns false so the letter still reaches whichever text field is
                // focused; only Ctrl+P is taken as a shortcut.
                if (event.isCtrlPressed && !state.showHistory) {
                    noHpFocusRequester.requestFocus()
                    true
                } else false
            }
            // F1 toggles history in both directions, and on the closing press it clears inputs and
            // resets the transaction before toggling.
            Key.F1 -> {
                if (state.showHistory) {
                    // Closing history starts from cleared inputs and a fresh transaction.
                    viewModel.clearInputFields()
                    viewModel.resetTransaction()
                }
                viewModel.toggleHistory()
                true
            }
            Key.F2 -> { if (!state.showHistory) viewModel.confirmCancel(false); true }
            // The first F4 only focuses the customer field, and a second F4 with focus already on
            // Customer opens the customer search.
            Key.F4 -> { if (!state.showHistory) { if (state.activeFocus == FocusTarget.Customer) viewModel.openFindCustomer() else customerFocusRequester.requestFocus() }; true }
            Key.F3 -> { if (!state.showHistory) viewModel.openEditTopItem(); true }
            Key.F5 -> { if (!state.showHistory) viewModel.openFindBarang(); true }
            Key.F9 -> { if (!state.showHistory) viewModel.openPendingList(); true }
            Key.F10 -> { if (!state.showHistory) viewModel.savePendingTransaction(); true }
            Key.F11 -> { if (!state.showHistory) discAkhirFocusRequester.requestFocus(); true }
            Key.F12 -> { if (!state.showHistory) cashFocusRequester.requestFocus(); true }
            // Left and Right step along the Simpan, Cetak, Pending buttons without wrapping. Left
            // on Simpan or Right on Pending returns false, leaving the event to default handling.
            Key.DirectionLeft -> {
                if (!state.showHistory) when (state.activeFocus) {
                    FocusTarget.Cetak -> { simpanFocusRequester.requestFocus(); true }
                    FocusTarget.Pending -> { cetakFocusRequester.requestFocus(); true }
                    else -> false
                } else false
            }
            Key.DirectionRight -> {
                if (!state.showHistory) when (state.activeFocus) {
                    FocusTarget.Simpan -> { cetakFocusRequester.requestFocus(); true }
                    FocusTarget.Cetak -> { pendingFocusRequester.requestFocus(); true }
                    else -> false
                } else false
            }
            Key.Enter, Key.NumPadEnter -> {
                // If the change modal is open, Enter closes it —
                // bypass all normal focus-based Enter logic.
                if (state.showChangeModal) {
                    viewModel.closeChangeModal()
                    true
                } else if (!state.showHistory) when (state.activeFocus) {
                    FocusTarget.Kode -> {
                        // Empty Kode with items in the cart jumps to the Cash field.
                        if (state.kodeInput.isEmpty() && state.cartItems.isNotEmpty()) {
                            cashFocusRequester.requestFocus()
                        } else {
                            viewModel.addFromKodeInput()
                        }
                        true
                    }
                    // Focus moves to Simpan only when state.kembali is zero or more. With kembali
                    // at -5000, Enter is consumed and focus stays on Card.
                    FocusTarget.Card -> { if (state.kembali >= 0) simpanFocusRequester.requestFocus(); true }
                    // Pending passes a single true, while Simpan and Cetak pass false first and
                    // differ only in the second argument.
                    FocusTarget.Pending -> { viewModel.savePendingTransaction(true); true }
                    FocusTarget.Simpan -> { viewModel.savePendingTransaction(false, false); true }
                    FocusTarget.Cetak -> { viewModel.savePendingTransaction(false, true); true }
                    FocusTarget.Cash -> { simpanFocusRequester.requestFocus(); true }
                    // Item entry walks through whichever optional fields are enabled. With
                    // manualPrice true and autoDisc false, Enter goes Qty to Harga to Disc, then
                    // adds the item. With both flags off it goes Qty to Disc, and with autoDisc on
                    // and manualPrice off it adds straight from Qty.
                    FocusTarget.Qty -> {
                        if (state.manualPrice) hargaFocusRequester.requestFocus()
                        else if (!state.autoDisc) discFocusRequester.requestFocus()
                        else viewModel.addItemToCart()
                        true
                    }
                    FocusTarget.Harga -> {
                        if (!state.autoDisc) discFocusRequester.requestFocus()
                        else viewModel.addItemToCart()
                        true
                    }
                    FocusTarget.Disc -> { viewModel.addItemToCart(); true }
                    FocusTarget.Customer -> { viewModel.addCustomerFromKodeInput(); true }
                    FocusTarget.DiscAkhir -> { cashFocusRequester.requestFocus(); true }
                    else -> false
                } else false
            }
            // Escape closes history if it is open; otherwise it leaves the screen via onBack.
            // Either way the event is consumed.
            Key.Escape -> { if (state.showHistory) viewModel.toggleHistory() else onBack(); true }
            else -> false
        }
    }
}
