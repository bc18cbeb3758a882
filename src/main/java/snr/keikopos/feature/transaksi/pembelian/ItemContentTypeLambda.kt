package snr.keikopos.feature.transaksi.pembelian

internal class ItemContentTypeLambda(private val contentType: (Any?) -> Any?,
                                    private val items: List<Any?> ) : (Int) -> Any? {
    /**
     * index must be a valid index into items; the returned type may be null.
     */
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
