package snr.keikopos.stubs

import io.ktor.server.application.Application
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.io.File
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import snr.keikopos.db.AppDatabase
import snr.keikopos.models.LoginMasterRequest
import snr.keikopos.models.LoginMasterResponse
import snr.keikopos.models.OtpRequest
import snr.keikopos.models.RegisterWithOtpRequest
import snr.keikopos.models.ResetPasswordRequest
import snr.keikopos.models.UsersMasterModel
import snr.keikopos.server.module
import snr.keikopos.services.RegisterWithOtpResponse
import snr.keikopos.services.SimpleApiResponse
import snr.keikopos.shared.ApiRoutes

/*
 * STAND-IN for the cloud sign-in server at BaseUrl.DEFAULT_URL (http://pos-server.example:8080),
 * which can't be had here. It answers master sign-in, registration with a one-time code (printed on
 * this console, not mailed), password reset with a code; the tenant routes, the cloud migration's
 * database upload (kept as a file under uploads/) among them, are the project's own server module
 * over one SQLite file per account. Accounts it creates get plan "small"; it hands out no other plan.
 * Start it as the README says; for tries point pos-server.example at this machine in /etc/hosts.
 */

@Serializable
data class CloudAccount(val uid: String, val nama: String, val password: String, val registered: String, val expired: String)

class CloudSignInStandIn(private val dir: File) {
    private val accountsFile = File(dir, "accounts.json").also { dir.mkdirs() }
    private val accounts: MutableMap<String, CloudAccount> =
        if (accountsFile.exists()) Json.decodeFromString<Map<String, CloudAccount>>(accountsFile.readText()).toMutableMap()
        else mutableMapOf()
    /** Codes handed out and not used yet, by (email, purpose). */
    val otps = ConcurrentHashMap<Pair<String, String>, String>()
    private val databases = ConcurrentHashMap<String, AppDatabase>()

    private fun account(email: String) = synchronized(accounts) { accounts[email.trim().lowercase()] }

    private fun save(email: String, account: CloudAccount) = synchronized(accounts) {
        accounts[email.trim().lowercase()] = account
        accountsFile.writeText(Json.encodeToString(accounts.toMap()))
    }

    fun signIn(r: LoginMasterRequest): LoginMasterResponse {
        val a = account(r.email)?.takeIf { it.password == r.password }
            ?: return LoginMasterResponse(message = "Email atau Password salah.")
        return LoginMasterResponse(UsersMasterModel(a.uid, "small", a.nama, a.expired, a.registered), token = UUID.randomUUID().toString())
    }

    private fun tenantDb(tenant: String): AppDatabase = databases.getOrPut(tenant.lowercase()) {
        checkNotNull(account(tenant)) { "no account $tenant" }
        AppDatabase(File(dir, "${tenant.lowercase()}.db").path)
    }

    private fun useOtp(email: String, purpose: String, otp: String) = otps.remove(email.trim().lowercase() to purpose, otp.trim())

    fun install(app: Application) {
        app.module(::signIn, File(dir, "uploads")) { tenant -> tenantDb(tenant) }
        app.routing {
            post("/${ApiRoutes.OTP}") {
                val r = call.receive<OtpRequest>()
                val exists = account(r.email) != null
                call.respond(
                    when {
                        r.purpose == OtpRequest.PURPOSE_REGISTER && exists -> SimpleApiResponse(false, "Email sudah terdaftar.")
                        r.purpose == OtpRequest.PURPOSE_RESET && !exists -> SimpleApiResponse(false, "Email tidak terdaftar.")
                        else -> {
                            val code = (100000..999999).random().toString()
                            otps[r.email.trim().lowercase() to r.purpose] = code
                            println("[cloud stand-in] OTP ${r.purpose} ${r.email}: $code")
                            SimpleApiResponse(true, "Kode OTP dikirim ke ${r.email}.")
                        }
                    }
                )
            }
            post("/${ApiRoutes.REGISTER}") {
                val r = call.receive<RegisterWithOtpRequest>()
                if (account(r.email) != null || !useOtp(r.email, OtpRequest.PURPOSE_REGISTER, r.otp)) {
                    return@post call.respond(RegisterWithOtpResponse(false, "Kode OTP salah atau email sudah terdaftar."))
                }
                val today = LocalDate.now()
                val a = CloudAccount(UUID.randomUUID().toString(), r.nama, r.password, today.toString(), today.plusYears(1).toString())
                save(r.email, a)
                call.respond(RegisterWithOtpResponse(true, "Registrasi berhasil. Silakan login.", UsersMasterModel(a.uid, "small", a.nama, a.expired, a.registered)))
            }
            post("/${ApiRoutes.RESET_PASSWORD}") {
                val r = call.receive<ResetPasswordRequest>()
                val a = account(r.email)
                if (a == null || !useOtp(r.email, OtpRequest.PURPOSE_RESET, r.otp)) {
                    return@post call.respond(SimpleApiResponse(false, "Kode OTP salah."))
                }
                save(r.email, a.copy(password = r.newPassword))
                call.respond(SimpleApiResponse(true, "Password berhasil diubah. Silakan login."))
            }
        }
    }
}

/** Serves the stand-in on port 8080; its files go to args[0] (default target/cloud-stand-in). */
fun main(args: Array<String>) {
    val dir = File(args.firstOrNull() ?: "target/cloud-stand-in")
    // Its own preferences (the settings route's store), apart from the program's on this machine.
    System.setProperty("java.util.prefs.userRoot", File(dir, "prefs").absolutePath)
    println("[cloud stand-in] http://0.0.0.0:8080, data in ${dir.absolutePath}")
    embeddedServer(Netty, port = 8080) { CloudSignInStandIn(dir).install(this) }.start(wait = true)
}
