package snr.keikopos.models

import kotlinx.serialization.Serializable

/** One page ([page], counted from 1) of a list of [totalCount] rows, [pageSize] rows a page. */
@Serializable
data class PagedResultModel<T>(
    val items: List<T>? = null,
    val page: Int = 1,
    val pageSize: Int = 15,
    val totalCount: Int = 0
) {
    val totalPages: Int get() = if (totalCount <= 0) 1 else (totalCount - 1) / pageSize + 1
}
