package snr.keikopos.feature.transaksi.pembelian

internal class ItemKeyLambda(private val key: (Any?) -> Any,
                            private val items: List<Any?> ) : (Int) -> Any {
    /**
     * index must be a valid index into items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}
