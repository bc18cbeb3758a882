/*
 * Adapts a two-argument key function into a lazy-list key lookup by index.
 */
package snr.keikopos.global

internal class CommonSuggestItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
