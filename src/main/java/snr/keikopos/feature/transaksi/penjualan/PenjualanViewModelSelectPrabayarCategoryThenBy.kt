/*
 * Wraps a comparator so pairs it ranks equal are then ordered by their second string; for ("data",
 * "A") and ("DATA", "B") under the category order, the tie falls through and A comes first.
 */
package snr.keikopos.feature.transaksi.penjualan

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

class PenjualanViewModelSelectPrabayarCategoryThenBy(
    private val previous: Comparator<Pair<String, String>>
) : Comparator<Pair<String, String>> {
    override fun compare(a: Pair<String, String>, b: Pair<String, String>): Int {
        val result = previous.compare(a, b)
        return if (result != 0) result else compareValues(a.second, b.second)
    }
}
