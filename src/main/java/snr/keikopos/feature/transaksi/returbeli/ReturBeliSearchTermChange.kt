/*
 * Returns a callback that forwards each search term string, unchanged, to the view model.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable

@Composable
fun ReturBeliSearchTermChange(viewModel: ReturBeliViewModel): (String) -> Unit
{
    return { viewModel.onSearchTermChange(it) }
}
