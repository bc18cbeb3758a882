/*
 * Wraps one item and an optional callback as a no-argument action.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliHeadModel

internal class EditItemAction(private val onEdit:  ((BeliHeadModel) -> Unit)?,
                             private val item: BeliHeadModel) : () -> Unit {
    override fun invoke() {
        // A null onEdit makes this a no-op.
        onEdit?.invoke(item)
    }
}
