/*
 * Serves one tenant's point-of-sale data over HTTP from this machine's database. The root answers
 * a ping and the master sign-in; the routes under the {tenant} segment sync rows both ways, look
 * up a company or device row, list users, companies and access sets, store an access set, accept a
 * database upload and hand out the store settings. Every write that stamps row versions runs
 * inside versionLock, so reading the table's highest rowVersion through nextVersion and writing
 * the new rows cannot interleave with another writer. Database work runs on Dispatchers.IO,
 * against the database that databaseFor returns for the tenant path parameter.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.getDatabasePath
import snr.keikopos.db.TableDef
import snr.keikopos.db.Tables
import snr.keikopos.db.selectRows
import snr.keikopos.db.upsertRow
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.LoginMasterRequest
import snr.keikopos.models.LoginMasterResponse
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.models.UsersMasterModel
import snr.keikopos.models.UsersModel
import snr.keikopos.services.SimpleApiResponse
import snr.keikopos.shared.ApiRoutes
import java.io.File

/**
 * The server side of the repositories, answered from the database of the machine that runs it
 * ([databaseFor] picks the database of a tenant; a LAN server has only its own). [masterSignIn]
 * answers the master sign-in; a LAN server answers for the master account it is signed into.
 * A cloud migration upload is kept as <tenant>.db in [uploadDir].
 */
fun Application.module(
    masterSignIn: suspend (LoginMasterRequest) -> LoginMasterResponse = ::signInAsThisMachine,
    uploadDir: File = File(File(getDatabasePath()).parentFile, "uploads"),
    databaseFor: (tenant: String) -> AppDatabase = { DatabaseHelper.database }
) {
    // ignoreUnknownKeys lets a request body carry fields its target model does not declare, and
    // decoding does not fail on them.
    install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    // Row versions are handed out one writer at a time.
    val versionLock = Mutex()

    // Only routes under /{tenant} call this, so the tenant parameter is always present there; the
    // default databaseFor ignores it and returns DatabaseHelper.database.
    fun ApplicationCall.db() = databaseFor(parameters["tenant"]!!)
    // Null when the {table} segment names no table in Tables.synced; the sync routes then answer
    // 404, so only the listed tables can be read or written this way.
    fun ApplicationCall.syncedTable(): TableDef? = Tables.synced.find { it.name == parameters["table"] }

    routing {
        get("/${ApiRoutes.PING}") { call.respondText("OK") }
        // The default signInAsThisMachine returns a refusal as a normal response with a null user
        // and a message, not as an error status.
        post("/${ApiRoutes.MASTER_LOGIN}") { call.respond(masterSignIn(call.receive<LoginMasterRequest>())) }
        // The routes inside are relative to the tenant segment, for example POST
        // /{tenant}/sync/{table} or GET /{tenant}/ping.
        route("/${ApiRoutes.TENANT}") {
            get(ApiRoutes.PING) { call.respondText("OK") }

            // The body is a JSON array of row objects. Each row is upserted with a new rowVersion
            // and sync = 1, and the reply lists, in input order, each row's primary key with the
            // version it got.
            post(ApiRoutes.SYNC) {
                val table = call.syncedTable() ?: return@post call.respond(HttpStatusCode.NotFound)
                val db = call.db()
                // Each element must be a JSON object; jsonObject throws on any other element.
                val rows = call.receive<JsonArray>().map { it.jsonObject }
                // The lock is held from reading the highest version until the last row is written.
                // For example, if the table's highest version is 41 and three rows arrive, they
                // get 42, 43 and 44.
                val stamped = versionLock.withLock {
                    withContext(Dispatchers.IO) {
                        var version = nextVersion(db, table)
                        // version++ yields the current value before incrementing, so the first row
                        // gets exactly what nextVersion returned.
                        rows.map { row ->
                            val v = version++
                            db.upsertRow(table, row, mapOf("rowVersion" to v, "sync" to 1))
                            // The primary key value is echoed as sent, so the caller can match
                            // each stamped version to its own row.
                            JsonObject(mapOf(table.primaryKey to row.getValue(table.primaryKey), "rowVersion" to JsonPrimitive(v)))
                        }
                    }
                }
                call.respond(JsonArray(stamped))
            }

            get(ApiRoutes.SYNC) {
                val table = call.syncedTable() ?: return@get call.respond(HttpStatusCode.NotFound)
                val db = call.db()
                // A missing or non-numeric since becomes 0, so the reply starts from version 1,
                // the lowest that nextVersion hands out.
                val since = call.request.queryParameters["since"]?.toLongOrNull() ?: 0L
                // The lock keeps local stamping and the read from interleaving with an upload that
                // is handing out versions.
                val rows = versionLock.withLock {
                    withContext(Dispatchers.IO) {
                        // Rows this machine wrote itself get a version now, so the terminals see them.
                        db.execute("UPDATE ${table.name} SET rowVersion = ?, sync = 1 WHERE sync = 0", nextVersion(db, table))
                        // All local rows with sync = 0 share one version, one above the current
                        // highest. For example, with 44 as the highest and three such rows, all
                        // three become 45. Rows come back in ascending rowVersion, so the last row
                        // carries the highest version returned.
                        db.selectRows(table, "rowVersion > ? ORDER BY rowVersion", since)
                    }
                }
                call.respond(JsonArray(rows))
            }

            get(ApiRoutes.COMPANY) {
                val code = call.parameters["code"]
                val row = withContext(Dispatchers.IO) {
                    // The query matches either the company code column (naPer) or the id. When
                    // several rows match, only the first returned is used.
                    call.db().selectRows(Tables.perusahaan, "naPer = ? OR id = ?", code, code).firstOrNull()
                }
                // The reply is the raw row object, or 404 when no row matches.
                if (row == null) call.respond(HttpStatusCode.NotFound) else call.respond(row)
            }

            get(ApiRoutes.DEVICE) {
                val row = withContext(Dispatchers.IO) {
                    // Only a binding with isDeleted = 0 for that deviceId counts. Anything else
                    // gets 404.
                    call.db().selectRows(Tables.boundedDevice, "deviceId = ? AND isDeleted = 0", call.parameters["deviceId"]).firstOrNull()
                }
                if (row == null) call.respond(HttpStatusCode.NotFound) else call.respond(row)
            }

            get(ApiRoutes.USERS) {
                call.respond(withContext(Dispatchers.IO) {
                    // Unlike the sync routes, this reply is a list of typed models built column by
                    // column, with deleted rows left out.
                    call.db().query("SELECT * FROM ${Tables.users.name} WHERE isDeleted = 0") {
                        UsersModel(it.getString("id"), it.getString("userId"), it.getString("userName"), it.getString("password"), it.getString("level"), it.getLong("rowVersion"))
                    }
                })
            }

            get(ApiRoutes.PERUSAHAAN) {
                call.respond(withContext(Dispatchers.IO) {
                    call.db().query("SELECT * FROM ${Tables.perusahaan.name} WHERE isDeleted = 0") {
                        // A null naPer becomes an empty string, and any nonzero pkp value becomes
                        // true.
                        PerusahaanModel(
                            it.getString("id"), it.getString("naPer") ?: "", it.getString("npwp"), it.getString("deskripsi"),
                            it.getString("alamat"), it.getString("tlp"), it.getString("promo"), it.getInt("pkp") != 0,
                            it.getDouble("ppn"), it.getString("resetFaktur")
                        )
                    }
                })
            }

            get(ApiRoutes.HAK_AKSES) {
                call.respond(withContext(Dispatchers.IO) {
                    call.db().query("SELECT * FROM ${Tables.hakAkses.name} WHERE isDeleted = 0") {
                        HakAksesModel(it.getString("id"), it.getString("level"), it.getString("permissions"), it.getLong("rowVersion"))
                    }
                })
            }

            // Stores one access set under the lock, so its version cannot collide with a
            // concurrent sync upload. The row is saved with sync = 1, and the reply is a bare 200
            // with no body.
            post(ApiRoutes.HAK_AKSES) {
                val hak = call.receive<HakAksesModel>()
                val db = call.db()
                versionLock.withLock {
                    withContext(Dispatchers.IO) {
                        db.upsert(
                            Tables.hakAkses,
                            mapOf(
                                "id" to hak.id, "level" to hak.level, "permissions" to hak.permissions,
                                "isDeleted" to hak.isDeleted, "rowVersion" to nextVersion(db, Tables.hakAkses), "sync" to 1
                            )
                        )
                    }
                }
                call.respond(HttpStatusCode.OK)
            }

            post(ApiRoutes.UPLOAD_DB) {
                // Lowercasing maps a tenant to one file regardless of the letter case in the URL.
                val tenant = call.parameters["tenant"]!!.lowercase()
                val bytes = call.receive<ByteArray>()
                // The upload directory is created if missing, and writeBytes replaces any earlier
                // upload of the same tenant.
                withContext(Dispatchers.IO) { File(uploadDir.apply { mkdirs() }, "$tenant.db").writeBytes(bytes) }
                // The reply reports how many bytes were received.
                call.respond(SimpleApiResponse(true, "Database diterima (${bytes.size} byte)."))
            }

            get(ApiRoutes.PENGATURAN) {
                // Values come from this machine's app settings, not the tenant database, so
                // databaseFor plays no part here. Keys with no stored value are left out of the
                // map.
                val store = AppSettingService()
                call.respond(ApiRoutes.STORE_SETTING_KEYS.mapNotNull { k -> store.getItem(k)?.let { k to it } }.toMap())
            }
        }
    }
}

/** A LAN server signs in the master account this machine is signed into, with its remembered password. */
private fun signInAsThisMachine(request: LoginMasterRequest): LoginMasterResponse {
    // Sign-in succeeds only when this machine holds a session id, the email matches the session's
    // master email ignoring case, and the password equals the remembered one exactly.
    val session = SessionManager.getInstance()
    val uid = session.id
    return if (uid != null && request.email.equals(session.muEmail, ignoreCase = true) && request.password == session.muPassword) {
        // On success it returns the session's master account details and the token the session
        // holds.
        LoginMasterResponse(
            UsersMasterModel(uid, session.muType, session.muNama, session.muExpired, session.muRegistered),
            token = session.keikoToken
        )
    } else {
        LoginMasterResponse(message = "Email atau Password salah.")
    }
}

/**
 * Returns one past the table's highest rowVersion, or 1 when the table is empty or has no versions
 * (COALESCE). Every caller here invokes it while holding versionLock.
 */
private fun nextVersion(db: AppDatabase, table: TableDef): Long =
    db.query("SELECT COALESCE(MAX(rowVersion), 0) + 1 FROM ${table.name}") { it.getLong(1) }.first()
