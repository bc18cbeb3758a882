/*
 * Converts rows between SQLite and kotlinx JSON objects, using each TableDef's declared column
 * types. selectRows reads local rows out as JSON for sending, and upsertRow writes received JSON
 * back through AppDatabase.upsert.
 */
package snr.keikopos.db

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** Rows of [table] as JSON objects (column -> value), for the sync routes; [where] binds [args]. */
fun AppDatabase.selectRows(table: TableDef, where: String, vararg args: Any?): List<JsonObject> =
    query("SELECT ${table.columnNames.joinToString(", ")} FROM ${table.name} WHERE $where", *args) { rs ->
        JsonObject(table.columns.associate { (col, type) ->
            val v = rs.getObject(col)
            // Null is checked first, because getLong or getDouble would turn SQL NULL into 0.
            // Types are matched by prefix, so "INTEGER NOT NULL DEFAULT 0" counts as INTEGER.
            col to when {
                v == null -> JsonNull
                type.startsWith("INTEGER") -> JsonPrimitive(rs.getLong(col))
                type.startsWith("REAL") -> JsonPrimitive(rs.getDouble(col))
                else -> JsonPrimitive(rs.getString(col))
            }
        })
    }

/** Writes one JSON row into [table], taking only the table's columns, with [overrides] on top. */
fun AppDatabase.upsertRow(table: TableDef, row: JsonObject, overrides: Map<String, Any?> = emptyMap()) {
    // JSON keys that are not table columns are dropped. Columns absent from the row are not
    // written, so they keep their stored values. Overrides are added last and win, e.g. a "sync"
    // value replaces the row's own.
    val values = table.columns.filter { it.first in row }.associate { (col, type) ->
        col to row.getValue(col).toSqlValue(type)
    } + overrides
    upsert(table, values)
}

private fun JsonElement.toSqlValue(type: String): Any? {
    if (this is JsonNull) return null
    val p = jsonPrimitive
    return when {
        // A JSON boolean has no long value, so its text is tried: true gives 1L and false gives
        // 0L. Any other non-numeric text gives null.
        type.startsWith("INTEGER") -> p.longOrNull ?: p.contentOrNull?.toBooleanStrictOrNull()?.let { if (it) 1L else 0L }
        type.startsWith("REAL") -> p.doubleOrNull
        else -> p.contentOrNull
    }
}
