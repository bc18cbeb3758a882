/*
 * Returns a callback that forwards each start date string, unchanged, to the view model.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable

@Composable
fun ReturBeliStartDateChange(viewModel: ReturBeliViewModel): (String) -> Unit
{
    return { viewModel.onStartDateChange(it) }
}
