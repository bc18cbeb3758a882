/*
 * Returns a callback that forwards each supplier string, unchanged, to the view model.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable

@Composable
fun ReturBeliSupplierChange(viewModel: ReturBeliViewModel): (String) -> Unit
{
    return { viewModel.onSupplierChange(it) }
}
