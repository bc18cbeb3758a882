/*
 * Client side of the master account: sign-in, requests for one-time codes, registration and
 * password reset at the server root. Also covers the per-tenant calls under rootUrl/<email>:
 * downloading users, companies and access sets, storing an access set, and uploading a database
 * file. JSON bodies go through the json helper, and tenant calls send a bearer token only when one
 * is available.
 */
package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLPath
import snr.keikopos.data.SessionManager
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.LoginMasterRequest
import snr.keikopos.models.LoginMasterResponse
import snr.keikopos.models.OtpRequest
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.models.RegisterWithOtpRequest
import snr.keikopos.models.ResetPasswordRequest
import snr.keikopos.models.UsersModel
import snr.keikopos.services.RegisterWithOtpResponse
import snr.keikopos.services.SimpleApiResponse
import snr.keikopos.shared.ApiRoutes

/**
 * Master sign-in and the tenant downloads that follow it, at the server root [rootUrl]; the tenant
 * routes sit under the account's email, as BaseUrl.BASE_URL puts it.
 */
class AuthRepository(private val httpClient: HttpClient, private val rootUrl: String) {
    /**
     * The email is path-encoded so characters not allowed in a URL path are escaped; the server
     * takes this segment as the tenant.
     */
    private fun tenant(email: String) = "$rootUrl/${email.encodeURLPath()}"

    /**
     * The JSON content type is set along with the body, so the client's content negotiation
     * serializes it as JSON; reified keeps the body's type for setBody.
     */
    private inline fun <reified T> HttpRequestBuilder.json(body: T) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    /**
     * The email is trimmed but the password is sent exactly as typed.
     */
    suspend fun loginMaster(email: String, password: String): LoginMasterResponse =
        httpClient.post("$rootUrl/${ApiRoutes.MASTER_LOGIN}") { json(LoginMasterRequest(email.trim(), password)) }.body()

    /**
     * With a null token no Authorization header is sent. The same holds for the other two
     * downloads.
     */
    suspend fun getUsers(token: String?, email: String): List<UsersModel> =
        httpClient.get("${tenant(email)}/${ApiRoutes.USERS}") { token?.let { bearerAuth(it) } }.body()

    suspend fun getPerusahaan(token: String?, email: String): List<PerusahaanModel> =
        httpClient.get("${tenant(email)}/${ApiRoutes.PERUSAHAAN}") { token?.let { bearerAuth(it) } }.body()

    suspend fun getHakAkses(token: String?, email: String): List<HakAksesModel> =
        httpClient.get("${tenant(email)}/${ApiRoutes.HAK_AKSES}") { token?.let { bearerAuth(it) } }.body()

    /** Stores [model] on the server, in the tenant of [email], with the session's token. */
    suspend fun addHakAkses(model: HakAksesModel, sessionManager: SessionManager, email: String) {
        httpClient.post("${tenant(email)}/${ApiRoutes.HAK_AKSES}") {
            // Unlike the downloads, the token comes from the session rather than a parameter.
            sessionManager.keikoToken?.let { bearerAuth(it) }
            json(model)
        }
    }

    /** Sends a one-time code to [email] (the cloud stand-in prints it on its console). */
    suspend fun requestOtp(email: String, purpose: String): SimpleApiResponse =
        httpClient.post("$rootUrl/${ApiRoutes.OTP}") { json(OtpRequest(email.trim(), purpose)) }.body()

    suspend fun registerWithOtp(nama: String, email: String, password: String, otp: String): RegisterWithOtpResponse =
        httpClient.post("$rootUrl/${ApiRoutes.REGISTER}") {
            // The name, email and code are trimmed; the password is not.
            json(RegisterWithOtpRequest(nama.trim(), email.trim(), password, otp.trim()))
        }.body()

    suspend fun resetPassword(email: String, otp: String, newPassword: String): SimpleApiResponse =
        httpClient.post("$rootUrl/${ApiRoutes.RESET_PASSWORD}") {
            // The email and code are trimmed; the new password is sent as typed.
            json(ResetPasswordRequest(email.trim(), otp.trim(), newPassword))
        }.body()

    /** Uploads the database file [bytes] for the tenant of [email]. */
    suspend fun uploadDatabase(email: String, bytes: ByteArray): SimpleApiResponse =
        httpClient.post("${tenant(email)}/${ApiRoutes.UPLOAD_DB}") {
            // The file goes as raw octet-stream bytes, and the server writes it unchanged as
            // <tenant>.db.
            contentType(ContentType.Application.OctetStream)
            setBody(bytes)
        }.body()
}
