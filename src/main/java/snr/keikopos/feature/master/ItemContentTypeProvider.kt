/*
 * Exposes a per-item content-type function as a lookup by list position.
 */
package snr.keikopos.feature.master

public class ItemContentTypeProvider<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(position: Int): Any? =
        contentType(items[position])
}
