package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.TableDef
import snr.keikopos.models.PagedResultModel

/**
 * Rows of one transaction head table keyed by noTrx: saved unsent (sync = 0), listed by date page by
 * page with deleted ones marked, deleted and undeleted softly. [searchColumns] are searched besides
 * the number; [afterChange] runs after each write of a number.
 */
abstract class TrxTableRepository<T>(
    protected val db: AppDatabase,
    protected val table: TableDef,
    private val searchColumns: List<String>
) {
    protected abstract fun ResultSet.toModel(): T
    protected abstract fun T.toRow(): Map<String, Any?>
    protected open fun afterChange(noTrx: String) {}

    private val where = "tanggal >= ? AND tanggal <= ? AND (" +
        (listOf("noTrx") + searchColumns).joinToString(" OR ") { "IFNULL($it, '') LIKE ?" } + ")"

    private fun whereArgs(term: String, startDate: String, endDate: String): Array<Any?> =
        arrayOf(startDate, endDate, *Array(searchColumns.size + 1) { "%${term.trim()}%" })

    /** Page [page] (from 1, newest first) of the rows dated [startDate]..[endDate] matching [term]. */
    suspend fun getHistory(page: Int, pageSize: Int, term: String, startDate: String, endDate: String): PagedResultModel<T> =
        withContext(Dispatchers.IO) {
            val args = whereArgs(term, startDate, endDate)
            val count = db.query("SELECT COUNT(*) FROM ${table.name} WHERE $where", *args) { it.getInt(1) }.single()
            val items = db.query(
                "SELECT * FROM ${table.name} WHERE $where ORDER BY tanggal DESC, noTrx DESC LIMIT ? OFFSET ?",
                *args, pageSize, (page - 1) * pageSize
            ) { it.toModel() }
            PagedResultModel(items, page, pageSize, count)
        }

    /** The sum of [column] over the rows not deleted that [getHistory] would list on any page. */
    suspend fun getTotal(column: String, term: String, startDate: String, endDate: String): Double = withContext(Dispatchers.IO) {
        db.query(
            "SELECT IFNULL(SUM($column), 0) FROM ${table.name} WHERE isDeleted = 0 AND $where",
            *whereArgs(term, startDate, endDate)
        ) { it.getDouble(1) }.single()
    }

    suspend fun saveTransaction(item: T) = withContext(Dispatchers.IO) {
        val row = item.toRow()
        db.upsert(table, row + mapOf("isDeleted" to false, "sync" to 0))
        afterChange(row.getValue("noTrx") as String)
    }

    suspend fun deleteTransaction(noTrx: String) = setDeleted(noTrx, true)

    suspend fun undeleteTransaction(noTrx: String) = setDeleted(noTrx, false)

    private suspend fun setDeleted(noTrx: String, deleted: Boolean) = withContext(Dispatchers.IO) {
        db.execute("UPDATE ${table.name} SET isDeleted = ?, sync = 0 WHERE noTrx = ?", deleted, noTrx)
        afterChange(noTrx)
    }

    protected fun ResultSet.deleted() = getInt("isDeleted") != 0
}
