package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.TableDef
import snr.keikopos.db.selectRows
import snr.keikopos.db.upsertRow
import snr.keikopos.models.PagedResultModel

/**
 * Returns of one kind in the local database: heads in [head] (key noTrx), their lines in [detail],
 * each row the JSON form of its model. Saves mark rows unsent (sync = 0); a delete is soft and only
 * marks the head, so a restore brings the return back whole. Everything reaches the server with the sync.
 */
abstract class ReturRepositoryBase<H, D>(
    protected val db: AppDatabase,
    private val head: TableDef,
    private val detail: TableDef,
    private val searchColumns: List<String>,
    private val headSerializer: KSerializer<H>,
    private val detailSerializer: KSerializer<D>
) {
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; encodeDefaults = true }

    /** isDeleted is stored as 0/1 and read as a Boolean. */
    private fun <T> List<JsonObject>.decode(serializer: KSerializer<T>) = map { row ->
        val deleted = row["isDeleted"]?.jsonPrimitive?.long == 1L
        json.decodeFromJsonElement(serializer, JsonObject(row + ("isDeleted" to JsonPrimitive(deleted))))
    }

    /**
     * Page [page] (from 1) of the returns dated from [from] to [to] whose number or partner contains
     * [term], newest first; deleted ones are listed too, marked.
     */
    suspend fun getPagedHistory(term: String, page: Int, pageSize: Int, from: String, to: String): PagedResultModel<H>? =
        withContext(Dispatchers.IO) {
            val search = if (term.isBlank()) emptyList() else searchColumns
            val where = "tanggal >= ? AND tanggal <= ?" +
                (if (search.isEmpty()) "" else search.joinToString(" OR ", " AND (", ")") { "$it LIKE ?" })
            val args: List<Any?> = listOf(from, to) + search.map { "%${term.trim()}%" }
            val count = db.query("SELECT COUNT(*) FROM ${head.name} WHERE $where", *args.toTypedArray()) { it.getInt(1) }.single()
            val items = db.selectRows(
                head, "$where ORDER BY tanggal DESC, noTrx DESC LIMIT ? OFFSET ?",
                *(args + listOf(pageSize, (page.coerceAtLeast(1) - 1) * pageSize)).toTypedArray()
            ).decode(headSerializer)
            PagedResultModel(items, page, pageSize, count)
        }

    protected suspend fun save(h: H, details: List<D>) = withContext(Dispatchers.IO) {
        val fresh = mapOf("isDeleted" to false, "sync" to 0)
        db.upsertRow(head, json.encodeToJsonElement(headSerializer, h).jsonObject, fresh)
        details.forEach { db.upsertRow(detail, json.encodeToJsonElement(detailSerializer, it).jsonObject, fresh) }
    }

    suspend fun softDeleteTransaction(noTrx: String) = markDeleted(noTrx, true)

    suspend fun undeleteTransaction(noTrx: String) = markDeleted(noTrx, false)

    private suspend fun markDeleted(noTrx: String, deleted: Boolean) = withContext(Dispatchers.IO) {
        db.execute("UPDATE ${head.name} SET isDeleted = ?, sync = 0 WHERE noTrx = ?", deleted, noTrx)
    }

    suspend fun getDetails(noTrx: String): List<D>? = withContext(Dispatchers.IO) {
        db.selectRows(detail, "noTrx = ? AND isDeleted = 0 ORDER BY nomor", noTrx).decode(detailSerializer)
    }
}
