/*
 * Returns a callback that forwards each new code text to the view model's onKodeInputChange.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable

@Composable
fun ReturBeliKodeInputChangeWide(viewModel: ReturBeliViewModel): (String) -> Unit
{
    return { viewModel.onKodeInputChange(it) }
}
