/*
 * Looks up an item's key by position.
 */
package snr.keikopos.feature.master

public class ItemKeyProvider<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * position must be a valid index into items.
     */
    override fun invoke(position: Int): Any =
        key(items[position])
}
