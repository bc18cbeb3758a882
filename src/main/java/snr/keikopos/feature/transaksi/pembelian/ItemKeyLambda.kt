package snr.keikopos.feature.transaksi.pembelian

internal class ItemKeyLambda<T>(private val key: (T) -> Any,
                            private val items: List<T> ) : (Int) -> Any {
    /**
     * index must be a valid index into items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}
