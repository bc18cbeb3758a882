/*
 * Thin data-access objects over AppDatabase's shared connection: each one builds SQL from a
 * table's TableDef and hands it to execute, query or upsert. The suspend methods move that
 * blocking JDBC work onto Dispatchers.IO. The price-list DAO instead returns a cold Flow that runs
 * its query on IO when collected. The upsert maps use keys that must match the TableDef column
 * names exactly, because AppDatabase.upsert turns those keys into column names in its SQL.
 */
package snr.keikopos.db

import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.MopulPricelistPostpaidEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity

class UserDao(private val db: AppDatabase) {
    suspend fun deleteAll() {
        // Rows are removed outright rather than marked through isDeleted.
        withContext(Dispatchers.IO) { db.execute("DELETE FROM ${Tables.users.name}") }
    }

    suspend fun upsert(user: UserEntity) {
        withContext(Dispatchers.IO) {
            // Boolean values such as isDeleted are bound as 0/1 by AppDatabase. Any column left
            // out of this map keeps its stored value on an update.
            db.upsert(
                Tables.users,
                mapOf(
                    "id" to user.id, "userId" to user.userId, "userName" to user.userName,
                    "password" to user.password, "level" to user.level, "rowVersion" to user.rowVersion,
                    "isDeleted" to user.isDeleted, "sync" to user.sync
                )
            )
        }
    }
}

class HakAksesDao(private val db: AppDatabase) {
    /** The access sets not deleted. */
    suspend fun getAllHakAkses(): List<HakAksesEntity> = withContext(Dispatchers.IO) {
        // Soft-deleted sets are filtered out here, so a caller such as DbSeeder sees a level as
        // missing once its row is marked deleted.
        db.query("SELECT * FROM ${Tables.hakAkses.name} WHERE isDeleted = 0") { it.toHakAkses() }
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO) { db.execute("DELETE FROM ${Tables.hakAkses.name}") }
    }

    suspend fun upsert(hak: HakAksesEntity) {
        withContext(Dispatchers.IO) {
            db.upsert(
                Tables.hakAkses,
                mapOf(
                    "id" to hak.id, "level" to hak.level, "permissions" to hak.permissions,
                    "rowVersion" to hak.rowVersion, "isDeleted" to hak.isDeleted
                )
            )
        }
    }

    /**
     * isDeleted is stored as an INTEGER, so any non-zero value reads as true.
     */
    private fun ResultSet.toHakAkses() = HakAksesEntity(
        id = getString("id"),
        level = getString("level"),
        permissions = getString("permissions"),
        rowVersion = getLong("rowVersion"),
        isDeleted = getInt("isDeleted") != 0
    )
}

class PerusahaanDao(private val db: AppDatabase) {
    /** The company row (the table holds the signed-in tenant's one), or null when there is none. */
    suspend fun getPerusahaan(): PerusahaanEntity? = withContext(Dispatchers.IO) {
        // An empty table gives an empty list, which firstOrNull turns into null.
        db.query("SELECT * FROM ${Tables.perusahaan.name} LIMIT 1") { it.toPerusahaan() }.firstOrNull()
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO) { db.execute("DELETE FROM ${Tables.perusahaan.name}") }
    }

    suspend fun upsert(p: PerusahaanEntity) {
        withContext(Dispatchers.IO) {
            // sync is always written as 0, so every save marks the row as not uploaded. rowVersion
            // and isDeleted are not named, so an existing row keeps them and a new row gets their
            // defaults of 0.
            db.upsert(
                Tables.perusahaan,
                mapOf(
                    "id" to p.id, "naPer" to p.naPer, "npwp" to p.npwp, "deskripsi" to p.deskripsi,
                    "alamat" to p.alamat, "tlp" to p.tlp, "promo" to p.promo, "pkp" to p.pkp, "ppn" to p.ppn,
                    "poin" to p.poin, "resetFaktur" to p.resetFaktur, "lgNadIn" to p.lgNadIn, "lgAlamat" to p.lgAlamat,
                    "sync" to 0
                )
            )
        }
    }

    /**
     * For SQL NULL, JDBC's getDouble returns 0.0, so an unset ppn or poin reads as 0.0 rather than
     * null.
     */
    private fun ResultSet.toPerusahaan() = PerusahaanEntity(
        id = getString("id"),
        naPer = getString("naPer"),
        npwp = getString("npwp"),
        deskripsi = getString("deskripsi"),
        alamat = getString("alamat"),
        tlp = getString("tlp"),
        promo = getString("promo"),
        pkp = getInt("pkp") != 0,
        ppn = getDouble("ppn"),
        poin = getDouble("poin"),
        resetFaktur = getString("resetFaktur"),
        lgNadIn = getString("lgNadIn"),
        lgAlamat = getString("lgAlamat")
    )
}

class BarangDao(private val db: AppDatabase) {
    suspend fun deleteAll() {
        withContext(Dispatchers.IO) { db.execute("DELETE FROM ${Tables.barang.name}") }
    }
}

/** The DAO of one transaction head table. */
class TrxHeadDao(private val db: AppDatabase, private val table: TableDef) {
    /**
     * The highest noTrx that starts with [prefix] (deleted rows included), or null. The longer
     * number wins, so a sequence of 10000 comes after 9999.
     */
    suspend fun getMaxNoTrxWithPrefix(prefix: String): String? = withContext(Dispatchers.IO) {
        // substr is compared against the prefix's own length, so '%' or '_' in a prefix are
        // matched literally, unlike in LIKE. An empty prefix matches every row. For example, with
        // prefix "PJ", the rows PJ0099 and PJ00100 give PJ00100.
        db.query(
            "SELECT noTrx FROM ${table.name} WHERE substr(noTrx, 1, length(?)) = ? " +
                "ORDER BY length(noTrx) DESC, noTrx DESC LIMIT 1",
            prefix, prefix
        ) { it.getString(1) }.firstOrNull()
    }
}

class MopulPricelistPostpaidDao(private val db: AppDatabase) {
    /**
     * An empty where clause with no arguments lists every product, sorted by nama.
     */
    fun selectAll(): Flow<List<MopulPricelistPostpaidEntity>> = select("", emptyList())

    /** The products whose lowercased type is one of [types] (given in lowercase). */
    fun selectAllIncludingTypes(types: List<String>): Flow<List<MopulPricelistPostpaidEntity>> =
        select("WHERE lower(type) IN (${types.joinToString(", ") { "?" }})", types)

    /** The products whose lowercased type is none of [types] (given in lowercase). */
    fun selectAllExcludingTypes(types: List<String>): Flow<List<MopulPricelistPostpaidEntity>> =
        select("WHERE lower(type) NOT IN (${types.joinToString(", ") { "?" }})", types)

    /**
     * The flow emits exactly one list for each collection, and each new collector runs the query
     * again. It does not re-emit when the table later changes.
     */
    private fun select(where: String, args: List<String>) = flow {
        emit(
            db.query("SELECT * FROM ${Tables.mopulPricelistPostpaid.name} $where ORDER BY nama", *args.toTypedArray()) {
                // Columns are read by name, so these names must match
                // Tables.mopulPricelistPostpaid.
                MopulPricelistPostpaidEntity(
                    id = it.getInt("id"),
                    code = it.getString("code"),
                    nama = it.getString("nama"),
                    type = it.getString("type")
                )
            }
        )
    }.flowOn(Dispatchers.IO)
}
