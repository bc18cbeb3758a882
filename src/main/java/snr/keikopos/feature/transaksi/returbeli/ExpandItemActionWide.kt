/*
 * When invoked, passes the bound item's noTrx to onExpand.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

internal class ExpandItemActionWide(
    private val onExpand: (String) -> Unit,
    private val item: ReturBeliHeadModel?
) : () -> Unit {
    /**
     * The item must be non-null by the time this runs, or the !! throws.
     */
    override fun invoke() = onExpand(item!!.noTrx)
}
