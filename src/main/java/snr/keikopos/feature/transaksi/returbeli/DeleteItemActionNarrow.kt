/*
 * Binds a delete callback to one item as an action that takes no arguments.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

internal class DeleteItemActionNarrow(
    private val onDelete: ((ReturBeliHeadModel?) -> Unit)?,
    private val item: ReturBeliHeadModel?
) : () -> Unit {
    override fun invoke() {
        // A null onDelete makes this do nothing, and a null item is passed on unchanged.
        onDelete?.invoke(item)
    }
}
