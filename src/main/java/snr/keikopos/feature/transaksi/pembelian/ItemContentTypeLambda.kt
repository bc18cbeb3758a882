package snr.keikopos.feature.transaksi.pembelian

internal class ItemContentTypeLambda(private val contentType: (Any?) -> Any?,
                                    private val items: List<Any?> ) : (Int) -> Any? {
    /**
     * p1 must be a valid index into items; the returned type may be null.
     */
    override fun invoke(p1: Int): Any? =
        contentType.invoke(items[p1])
}
