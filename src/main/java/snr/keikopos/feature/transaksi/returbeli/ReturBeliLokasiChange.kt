/*
 * Returns a callback that hands each lokasi string to the view model.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable

@Composable
fun ReturBeliLokasiChange(viewModel: ReturBeliViewModel): (String) -> Unit
{
    return { viewModel.onLokasiChange(it) }
}
