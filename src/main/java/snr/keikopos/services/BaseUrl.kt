package snr.keikopos.services

import io.ktor.http.encodeURLPath
import snr.keikopos.data.SessionManager

object BaseUrl {
    const val DEFAULT_URL: String = "http://pos-server.example:8080"

    /**
     * Base URL for this user's tenant API.
     */
    val BASE_URL: String
        get() = tenantUrl(SessionManager.getInstance().muEmail)

    /** Resolves the server root URL for the current operation mode. */
    val ROOT_URL: String
        get() = rootUrl

    /**
     * - LOCAL_LAN: Uses the stored localServerIp, or the default URL when it is blank
     * - any other mode, or on error: Uses the default URL
     */
    private val rootUrl: String
        get() {
            // Recomputed on every access, so a change of operation mode or IP applies to the next
            // request.
            val session = SessionManager.getInstance()
            return try {
                when (session.operationMode) {
                    "LOCAL_LAN" -> {
                        val ip = session.localServerIp
                        if (ip.isBlank()) DEFAULT_URL else "http://$ip:8080"
                    }
                    "CLOUD_VPS" -> {
                        DEFAULT_URL
                    }
                    else -> {
                        DEFAULT_URL
                    }
                }
            } catch (e: Exception) {
                // Any exception while reading the mode or IP falls back to DEFAULT_URL.
                DEFAULT_URL
            }
        }

    /**
     * When [email] is not blank, the tenant email is appended to the root URL as a path segment.
     * This applies to all non-stand-alone modes.
     */
    private fun tenantUrl(email: String?): String {
        val base = rootUrl
        // STAND_ALONE or a null or blank email gives the bare root; otherwise the email is
        // URL-path-encoded as one segment.
        return if (email.isNullOrBlank() || SessionManager.getInstance().operationMode == "STAND_ALONE") {
            base
        } else {
            "$base/${email.encodeURLPath()}"
        }
    }
}
