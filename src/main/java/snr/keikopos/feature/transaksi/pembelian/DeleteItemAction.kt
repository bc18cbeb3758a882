/*
 * Wraps one item and an optional callback as a no-argument action.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliHeadModel

internal class DeleteItemAction(private val onDelete: ((BeliHeadModel) -> Unit)?,
                               private val item: BeliHeadModel ) : () -> Unit {
    override fun invoke() {
        // A null onDelete makes this a no-op.
        onDelete?.invoke(item)
    }
}
