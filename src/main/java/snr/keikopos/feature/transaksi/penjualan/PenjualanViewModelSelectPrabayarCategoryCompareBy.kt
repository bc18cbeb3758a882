/*
 * Orders prepaid category pairs by their first value, ignoring case: pulsa, data, pln, then any
 * other name, with etoll last; the second value is ignored, so pairs of the same rank compare
 * equal.
 */
package snr.keikopos.feature.transaksi.penjualan

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

class PenjualanViewModelSelectPrabayarCategoryCompareBy : Comparator<Pair<String, String>> {
    override fun compare(a: Pair<String, String>, b: Pair<String, String>): Int {
        val aKey = when (a.first.lowercase()) {
            "pulsa" -> 0
            "data" -> 1
            "pln" -> 2
            "etoll" -> 4
            else -> 3
        }
        val bKey = when (b.first.lowercase()) {
            "pulsa" -> 0
            "data" -> 1
            "pln" -> 2
            "etoll" -> 4
            else -> 3
        }
        return compareValues(aKey, bKey)
    }
}
