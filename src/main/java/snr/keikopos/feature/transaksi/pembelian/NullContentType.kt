/*
 * Content-type function that ignores its item and always returns null.
 */
package snr.keikopos.feature.transaksi.pembelian

internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
