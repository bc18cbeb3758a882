/*
 * Returns a callback that passes each date filter string, unchanged, to the view model.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable

@Composable
fun ReturBeliDateFilterChange(viewModel: ReturBeliViewModel): (String) -> Unit {
    return { viewModel.onDateFilterChange(it) }
}
