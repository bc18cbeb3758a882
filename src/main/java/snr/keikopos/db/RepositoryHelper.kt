package snr.keikopos.db

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import snr.keikopos.data.SessionManager
import snr.keikopos.services.BaseUrl
import snr.keikopos.shared.repository.AuthRepository
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RepositorySwitcher

/** Holds the one RepositorySwitcher, built for the session's mode and URLs until resetSwitcher(). */
object RepositoryHelper {
    val defaultHttpClient: HttpClient by lazy {
        HttpClient {
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; isLenient = true }) }
            install(HttpTimeout) { requestTimeoutMillis = 15_000; connectTimeoutMillis = 5_000 }
        }
    }

    private var current: RepositorySwitcher? = null

    @Synchronized
    fun getSwitcher(): RepositorySwitcher = getSwitcher(defaultHttpClient, BaseUrl.BASE_URL, BaseUrl.ROOT_URL)

    /** The switcher in use, or a new one on these URLs in the session's mode when there is none. */
    @Synchronized
    fun getSwitcher(httpClient: HttpClient, baseUrl: String, rootUrl: String): RepositorySwitcher =
        current ?: RepositorySwitcher(httpClient, baseUrl, rootUrl).also {
            it.setMode(OperationMode.valueOf(SessionManager.getInstance().operationMode))
            current = it
        }

    /** The next getSwitcher() builds anew, e.g. after the mode, server or signed-in account changed. */
    @Synchronized
    fun resetSwitcher() {
        current = null
    }

    val syncRepository get() = getSwitcher().syncRepository
    val onlineUserRepository get() = getSwitcher().onlineUserRepository
    val boundedDeviceRepository get() = getSwitcher().boundedDeviceRepository

    /** The cloud's sign-in and upload calls, whatever the mode (the cloud migration uploads there). */
    fun getAuthRepository() = AuthRepository(defaultHttpClient, BaseUrl.DEFAULT_URL)
}
