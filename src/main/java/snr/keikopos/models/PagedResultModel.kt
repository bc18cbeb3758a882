package snr.keikopos.models

/** One page of a history list: its [items] and how many pages the whole list fills. */
data class PagedResultModel<T>(
    val items: List<T>? = null,
    val totalItems: Int = 0,
    val totalPages: Int = 1
)
