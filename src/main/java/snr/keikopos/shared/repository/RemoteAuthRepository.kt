package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import snr.keikopos.shared.ApiRoutes

/** Calls to the server at [baseUrl] (a root or a tenant URL). */
class RemoteAuthRepository(private val httpClient: HttpClient, private val baseUrl: String) {
    /** True when a server of this program answers at [baseUrl]. */
    suspend fun checkConnection(): Boolean = try {
        httpClient.get("$baseUrl/${ApiRoutes.PING}").status == HttpStatusCode.OK
    } catch (e: Exception) {
        false
    }
}
