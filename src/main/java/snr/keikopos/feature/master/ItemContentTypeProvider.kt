package snr.keikopos.feature.master

public class ItemContentTypeProvider(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Position must be within 0 until items.size; a null result passes through unchanged.
     */
    override fun invoke(position: Int): Any? =
        contentType(items[position])
}
