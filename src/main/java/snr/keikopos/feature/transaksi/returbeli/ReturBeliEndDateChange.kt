/*
 * Returns a callback that forwards each end date string to the view model.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable

@Composable
fun ReturBeliEndDateChange(viewModel: ReturBeliViewModel): (String) -> Unit
{
    return { viewModel.onEndDateChange(it) }
}
