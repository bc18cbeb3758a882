package snr.keikopos.feature.shared

/**
 * Returns null for every valid index, while an out-of-range index throws instead.
 */
class IndexedItemGetter(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Looks the item up (bounds check) but always reports no content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
