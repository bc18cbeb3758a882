/*
 * Orders PPOB pairs by a fixed rank of their first value, compared in lowercase: pulsa comes
 * first, then data, then pln, then any other key, with etoll last.
 */
package snr.keikopos.feature.transaksi.penjualan

import java.util.Comparator
import java.util.Locale
import kotlin.Pair
import kotlin.comparisons.compareValues

class PpobCategoryComparator : Comparator<Pair<String, String>> {
    override fun compare(
        a: Pair<String, String>,
        b: Pair<String, String>,
    ): Int {
        // Unknown keys share rank 3, so "PLN" against "game" compares 2 with 3 and gives a
        // negative result, and two unknown keys compare as equal.
        val aRank = a.first.lowercase(Locale.ROOT).let { k ->
            when (k) {
                "pulsa" -> 0
                "data" -> 1
                "pln" -> 2
                "etoll" -> 4
                else -> 3
            }
        }
        val bRank = b.first.lowercase(Locale.ROOT).let { k ->
            when (k) {
                "pulsa" -> 0
                "data" -> 1
                "pln" -> 2
                "etoll" -> 4
                else -> 3
            }
        }
        return compareValues(aRank, bRank)
    }
}
