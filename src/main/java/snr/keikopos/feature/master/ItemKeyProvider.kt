package snr.keikopos.feature.master

public class ItemKeyProvider(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Position must be within 0 until items.size; with three items, position 3 throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(position: Int): Any =
        key(items[position])
}
