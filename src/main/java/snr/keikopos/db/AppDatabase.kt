package snr.keikopos.db

import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet

/**
 * The local SQLite database over one shared JDBC connection; each statement holds the connection's
 * lock while it runs. Opening it creates every table of [Tables.all] that is missing.
 */
class AppDatabase(path: String) {
    private val connection: Connection = DriverManager.getConnection("jdbc:sqlite:$path")

    private val userDao = UserDao(this)
    private val hakAksesDao = HakAksesDao(this)
    private val perusahaanDao = PerusahaanDao(this)
    private val barangDao = BarangDao(this)
    private val jualDao = TrxHeadDao(this, Tables.jualHead)
    private val beliDao = TrxHeadDao(this, Tables.beliHead)
    private val returJualDao = TrxHeadDao(this, Tables.returJualHead)
    private val returBeliDao = TrxHeadDao(this, Tables.returBeliHead)
    private val biayaOperasionalDao = TrxHeadDao(this, Tables.biayaOperasionalHead)
    private val piutangDao = TrxHeadDao(this, Tables.piutangHead)
    private val hutangDao = TrxHeadDao(this, Tables.hutangHead)
    private val stockOpnameDao = TrxHeadDao(this, Tables.stockOpnameHead)
    private val stockUseDao = TrxHeadDao(this, Tables.stockUseHead)
    private val mopulPricelistPostpaidDao = MopulPricelistPostpaidDao(this)

    init {
        Tables.all.forEach { execute(it.createSql) }
    }

    fun userDao() = userDao
    fun hakAksesDao() = hakAksesDao
    fun perusahaanDao() = perusahaanDao
    fun barangDao() = barangDao
    fun jualDao() = jualDao
    fun beliDao() = beliDao
    fun returJualDao() = returJualDao
    fun returBeliDao() = returBeliDao
    fun biayaOperasionalDao() = biayaOperasionalDao
    fun piutangDao() = piutangDao
    fun hutangDao() = hutangDao
    fun stockOpnameDao() = stockOpnameDao
    fun stockUseDao() = stockUseDao
    fun mopulPricelistPostpaidDao() = mopulPricelistPostpaidDao

    /** Runs one statement with [args] bound in order (a Boolean as 0/1); returns the rows changed. */
    fun execute(sql: String, vararg args: Any?): Int = synchronized(connection) {
        connection.prepareStatement(sql).use { st ->
            st.bind(args)
            st.executeUpdate()
        }
    }

    /** Runs one query with [args] bound in order and maps each row. */
    fun <T> query(sql: String, vararg args: Any?, map: (ResultSet) -> T): List<T> = synchronized(connection) {
        connection.prepareStatement(sql).use { st ->
            st.bind(args)
            st.executeQuery().use { rs ->
                val rows = mutableListOf<T>()
                while (rs.next()) rows += map(rs)
                rows
            }
        }
    }

    /**
     * Inserts a row of [table], or, when its primary key exists, updates the columns named in
     * [values]; columns not named keep their stored values (a new row takes their defaults).
     */
    fun upsert(table: TableDef, values: Map<String, Any?>) {
        val cols = values.keys.toList()
        val updates = cols.filter { it != table.primaryKey }.joinToString(", ") { "$it = excluded.$it" }
        execute(
            "INSERT INTO ${table.name} (${cols.joinToString(", ")}) VALUES (${cols.joinToString(", ") { "?" }}) " +
                "ON CONFLICT(${table.primaryKey}) DO UPDATE SET $updates",
            *values.values.toTypedArray()
        )
    }

    private fun PreparedStatement.bind(args: Array<out Any?>) {
        args.forEachIndexed { i, v -> setObject(i + 1, if (v is Boolean) (if (v) 1 else 0) else v) }
    }
}
