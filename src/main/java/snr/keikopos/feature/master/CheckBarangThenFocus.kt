/*
 * Picks getNum or checkBarang based on the current barang kode and awaits it. Only after it
 * returns does it request focus on focusNama, and only when a hardware keyboard is available.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.AppState
import snr.keikopos.models.BarangModel

class CheckBarangThenFocus(
    private val getNum: suspend () -> Unit,
    private val checkBarang: suspend () -> Unit,
    private val focusNama: FocusRequester,
    private val barang: MutableState<BarangModel>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Only a zero-length kode calls getNum, so a blank kode such as " " still goes to
        // checkBarang.
        if (barang.value.kode.length == 0) {
            getNum()
        } else {
            checkBarang()
        }
        if (AppState.isHardwareKeyboardAvailable) {
            focusNama.requestFocus()
        }
    }
}
