package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.TableDef
import snr.keikopos.db.Tables
import snr.keikopos.db.selectRows
import snr.keikopos.db.upsertRow
import snr.keikopos.shared.ApiRoutes

/**
 * Sync of every synced table with the server at [baseUrl]: rows written here carry sync = 0 until
 * the server has them; rows changed on the server since the last row version downloaded come back.
 * In STAND_ALONE nothing is sent or fetched.
 */
class SyncRepository(
    private val db: AppDatabase,
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val mode: () -> OperationMode
) {
    private val active: Boolean get() = mode() != OperationMode.STAND_ALONE

    /** Pending transactions, re-counted every few seconds. */
    val unsyncedCountFlow: Flow<Int> = flow {
        while (true) {
            emit(getAllUnsyncedTransactions().size)
            delay(3_000)
        }
    }.distinctUntilChanged().flowOn(Dispatchers.IO)

    suspend fun syncAll() {
        uploadAllUnsynced()
        downloadAllDeltas()
    }

    suspend fun uploadAllUnsynced() {
        if (!active) return
        for (table in Tables.synced) {
            val rows = withContext(Dispatchers.IO) { db.selectRows(table, "sync = 0") }
            if (rows.isEmpty()) continue
            val stamped = httpClient.post("$baseUrl/${ApiRoutes.sync(table.name)}") {
                contentType(ContentType.Application.Json)
                setBody(JsonArray(rows))
            }.body<JsonArray>()
            withContext(Dispatchers.IO) {
                stamped.forEach {
                    val row = it.jsonObject
                    db.execute(
                        "UPDATE ${table.name} SET sync = 1, rowVersion = ? WHERE ${table.primaryKey} = ?",
                        row.getValue("rowVersion").jsonPrimitive.long, row.getValue(table.primaryKey).jsonPrimitive.contentOrNull
                    )
                }
            }
            SyncTracker.record(table.name, uploaded = rows.size)
        }
    }

    suspend fun downloadAllDeltas() {
        if (!active) return
        Tables.synced.forEach { downloadDelta(it) }
    }

    /** Forgets the row versions downloaded, so every row of the server comes again. */
    suspend fun forceDownloadAllMasterData() {
        if (!active) return
        withContext(Dispatchers.IO) { db.execute("DELETE FROM ${Tables.syncState.name}") }
        downloadAllDeltas()
    }

    /** Rows of the transaction tables that the server does not have yet. */
    suspend fun getAllUnsyncedTransactions(): List<JsonObject> = withContext(Dispatchers.IO) {
        Tables.transactions.flatMap { db.selectRows(it, "sync = 0") }
    }

    private suspend fun downloadDelta(table: TableDef) {
        val since = withContext(Dispatchers.IO) {
            db.query("SELECT lastVersion FROM ${Tables.syncState.name} WHERE tableName = ?", table.name) { it.getLong(1) }
                .firstOrNull() ?: 0L
        }
        val rows = httpClient.get("$baseUrl/${ApiRoutes.sync(table.name)}") { parameter("since", since) }
            .body<JsonArray>().map { it.jsonObject }
        if (rows.isEmpty()) return
        withContext(Dispatchers.IO) {
            // A row changed here and not sent yet keeps the local change; it goes up with the next upload.
            val pending = db.query("SELECT ${table.primaryKey} FROM ${table.name} WHERE sync = 0") { it.getString(1) }.toSet()
            rows.filter { it[table.primaryKey]?.jsonPrimitive?.contentOrNull !in pending }
                .forEach { db.upsertRow(table, it, mapOf("sync" to 1)) }
            db.upsert(
                Tables.syncState,
                mapOf("tableName" to table.name, "lastVersion" to rows.maxOf { it.getValue("rowVersion").jsonPrimitive.long })
            )
        }
        SyncTracker.record(table.name, downloaded = rows.size)
    }
}

/** Counts what one sync run moved, per table, for its summary line. */
object SyncTracker {
    private val counts = mutableMapOf<String, Pair<Int, Int>>()

    @Synchronized
    fun startTracking() = counts.clear()

    @Synchronized
    fun record(table: String, uploaded: Int = 0, downloaded: Int = 0) {
        val (up, down) = counts[table] ?: (0 to 0)
        counts[table] = (up + uploaded) to (down + downloaded)
    }

    @Synchronized
    fun getSummary(): String =
        if (counts.isEmpty()) "nothing to sync"
        else counts.entries.joinToString(", ") { (t, c) -> "$t up ${c.first} down ${c.second}" }
}
