/*
 * Sorts headers by tanggal descending by swapping compareValues arguments; null tanggal values
 * sort last.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliHeadModel

internal class BeliHeadTanggalDescendingComparator : Comparator<BeliHeadModel> {
    override fun compare(a: BeliHeadModel, b: BeliHeadModel): Int {
        return compareValues(b.tanggal, a.tanggal)
    }
}
