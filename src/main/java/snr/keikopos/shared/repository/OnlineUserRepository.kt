package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.shared.ApiRoutes

/** What the terminal reads from the server besides the synced tables. Nothing in STAND_ALONE. */
class OnlineUserRepository(
    private val db: AppDatabase,
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val mode: () -> OperationMode
) {
    private val active: Boolean get() = mode() != OperationMode.STAND_ALONE

    /** Copies the server's lgNadIn/lgAlamat of the company [code] into the local company row. */
    suspend fun syncCompanyMetadata(code: String) {
        if (!active) return
        try {
            val response = httpClient.get("$baseUrl/${ApiRoutes.company(code)}")
            if (response.status != HttpStatusCode.OK) return
            val row = response.body<JsonObject>()
            fun text(col: String) = row[col]?.jsonPrimitive?.contentOrNull
            withContext(Dispatchers.IO) {
                db.execute(
                    "UPDATE ${Tables.perusahaan.name} SET lgNadIn = ?, lgAlamat = ? WHERE id = ?",
                    text("lgNadIn"), text("lgAlamat"), text("id")
                )
            }
        } catch (e: Exception) {
            println("[OnlineUserRepository] company metadata: ${e.message}")
        }
    }

    /** The terminal id the server binds to this device, or null when it has none or can't be reached. */
    suspend fun syncTermIdFromServer(): String? {
        if (!active) return null
        return try {
            val response = httpClient.get("$baseUrl/${ApiRoutes.device(SessionManager.getInstance().deviceId)}")
            if (response.status == HttpStatusCode.OK) response.body<JsonObject>()["terminalId"]?.jsonPrimitive?.contentOrNull else null
        } catch (e: Exception) {
            println("[OnlineUserRepository] terminal id: ${e.message}")
            null
        }
    }

    /** Takes the store-wide settings the server holds and reloads the session from them. */
    suspend fun syncPengaturanFromServer() {
        if (!active) return
        try {
            val settings = httpClient.get("$baseUrl/${ApiRoutes.PENGATURAN}").body<Map<String, String>>()
            if (settings.isEmpty()) return
            val store = AppSettingService()
            settings.filterKeys { it in ApiRoutes.STORE_SETTING_KEYS }.forEach { (k, v) -> store.saveItem(k, v) }
            SessionManager.getInstance().refreshLocalData()
        } catch (e: Exception) {
            println("[OnlineUserRepository] settings: ${e.message}")
        }
    }
}
