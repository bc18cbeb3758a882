package snr.keikopos.feature.master

public object NullContentType : (Any?) -> Any? {
    /**
     * Ignores its argument and always returns null, even for a non-null item.
     */
    override fun invoke(item: Any?): Any? = null
}
