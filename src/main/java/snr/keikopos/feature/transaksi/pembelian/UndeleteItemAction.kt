/*
 * Wraps one item and an optional callback as a no-argument action.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliHeadModel

internal class UndeleteItemAction (private val onUndelete: ((BeliHeadModel) -> Unit)?,
                                   private val item: BeliHeadModel ) : () -> Unit {
    override fun invoke() {
        // A null onUndelete makes this a no-op.
        onUndelete?.invoke(item)
    }
}
