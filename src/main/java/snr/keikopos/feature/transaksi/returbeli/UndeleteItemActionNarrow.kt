/*
 * Binds an undelete callback to one item as an action that takes no arguments.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

internal class UndeleteItemActionNarrow(
    private val onUndelete: ((ReturBeliHeadModel?) -> Unit)?,
    private val item: ReturBeliHeadModel?
) : () -> Unit {
    override fun invoke() {
        // A null onUndelete makes this do nothing, and a null item is passed on unchanged.
        onUndelete?.invoke(item)
    }
}
