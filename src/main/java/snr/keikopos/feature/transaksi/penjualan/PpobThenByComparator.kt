/*
 * Wraps another pair comparator and breaks its ties by comparing the pairs' second values in
 * natural string order.
 */
package snr.keikopos.feature.transaksi.penjualan

import java.util.Comparator
import kotlin.Pair
import kotlin.comparisons.compareValues

class PpobThenByComparator(
    private val base: Comparator<Pair<String, String>>,
) : Comparator<Pair<String, String>> {
    override fun compare(
        a: Pair<String, String>,
        b: Pair<String, String>,
    ): Int {
        val comparedResult = base.compare(a, b)
        return if (comparedResult != 0) {
            comparedResult
        } else {
            // For example, two unranked keys tie under PpobCategoryComparator, so ("x","b") sorts
            // before ("y","c").
            compareValues(a.second, b.second)
        }
    }
}
