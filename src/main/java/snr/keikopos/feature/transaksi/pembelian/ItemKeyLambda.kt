package snr.keikopos.feature.transaksi.pembelian

internal class ItemKeyLambda(private val key: (Any?) -> Any,
                            private val items: List<Any?> ) : (Int) -> Any {
    /**
     * p1 must be a valid index into items, or the list lookup throws.
     */
    override fun invoke(p1: Int): Any =
        key.invoke(items[p1])
}
