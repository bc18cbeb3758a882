/*
 * A key handler that saves the purchase transaction on Enter or NumPadEnter without checking the
 * remaining balance.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PembelianEnterSaveTransaction(private val viewModel: PembelianViewModel) :
    (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            // Only KeyDown triggers this, so the matching KeyUp falls through to false and one
            // press saves once.
            viewModel.saveTransaction()
            true
        } else {
            false
        }
    }
}
