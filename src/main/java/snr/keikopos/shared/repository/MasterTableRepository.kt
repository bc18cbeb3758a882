package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.TableDef

/**
 * Rows of one synced master table in the local database: the rows not deleted, ordered by key; a
 * save marks the row unsent (sync = 0) and a delete is soft, so both reach the server with the sync.
 */
abstract class MasterTableRepository<T>(protected val db: AppDatabase, private val table: TableDef) {
    protected abstract fun ResultSet.toModel(): T
    protected abstract fun T.toRow(): Map<String, Any?>

    protected suspend fun all(): List<T> = withContext(Dispatchers.IO) {
        db.query("SELECT * FROM ${table.name} WHERE isDeleted = 0 ORDER BY ${table.primaryKey}") { it.toModel() }
    }

    protected suspend fun byKey(key: String): T? = withContext(Dispatchers.IO) {
        db.query("SELECT * FROM ${table.name} WHERE ${table.primaryKey} = ? AND isDeleted = 0", key) { it.toModel() }.firstOrNull()
    }

    protected suspend fun store(item: T) = withContext(Dispatchers.IO) {
        db.upsert(table, item.toRow() + mapOf("isDeleted" to false, "sync" to 0))
    }

    protected suspend fun remove(key: String) = withContext(Dispatchers.IO) {
        db.upsert(table, mapOf(table.primaryKey to key, "isDeleted" to true, "sync" to 0))
    }
}
