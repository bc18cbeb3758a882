package snr.keikopos.global

internal class CommonSuggestItemContentType(
    private val items: List<String>
) : (Int) -> Any? {
    // Every suggestion row uses the default (null) content type.
    override fun invoke(index: Int): Any? {
        // Reading the item makes an out-of-range index throw, as the key lookup does.
        items[index]
        return null
    }
}
