/*
 * Returns a callback that forwards each unit string to the view model's onSatuanChange.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable

@Composable
fun ReturBeliSatuanChangeNarrow(viewModel: ReturBeliViewModel): (String) -> Unit
{
    return { viewModel.onSatuanChange(it) }
}
