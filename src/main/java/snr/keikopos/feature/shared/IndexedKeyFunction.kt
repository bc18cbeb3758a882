/*
 * Turns an (index, item) key function into an index-only one.
 */
package snr.keikopos.feature.shared

class IndexedKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * An out-of-range index throws from the list lookup before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
