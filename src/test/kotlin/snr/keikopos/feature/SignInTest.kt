package snr.keikopos.feature

import io.ktor.http.encodeURLPath
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.Tables
import snr.keikopos.models.OtpRequest
import snr.keikopos.server.module
import snr.keikopos.shared.repository.AuthRepository
import snr.keikopos.shared.repository.SyncRepository
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.stubs.CloudSignInStandIn
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SignInTest {
    private val dir = Files.createTempDirectory("signin")
    /**
     * Takes a free port from a throwaway socket and closes it, so each test's server can bind that
     * port.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val root = "http://127.0.0.1:$port"
    private val sm = SessionManager.getInstance()
    private val db = DatabaseHelper.database
    /**
     * Runs a query that returns one integer against the application's shared database.
     */
    private fun count(sql: String) = db.query(sql) { it.getInt(1) }.single()

    @AfterTest
    fun reset() = RepositoryHelper.resetSwitcher()

    @Test
    fun registeredAccountSignsInAndTenantDataLandsLocally() = runBlocking {
        val standIn = CloudSignInStandIn(dir.toFile())
        // Starting with wait = false returns at once so the test can go on. The finally block
        // stops the server even when an assertion fails.
        val server = embeddedServer(Netty, port = port, host = "127.0.0.1") { standIn.install(this) }.start(wait = false)
        try {
            val email = "toko@contoh.id"
            sm.operationMode = "CLOUD_VPS"
            // Sets the mode before clearing the session and resetting the switcher, so the
            // switcher builds its repositories for the cloud. Their base URL carries the
            // path-encoded email.
            sm.clear()
            RepositoryHelper.resetSwitcher()
            val auth = RepositoryHelper.getSwitcher(RepositoryHelper.defaultHttpClient, "$root/${email.encodeURLPath()}", root).authRepository
            assertTrue(auth.requestOtp(email, OtpRequest.PURPOSE_REGISTER).success)
            assertEquals(false, auth.registerWithOtp("Toko Uji", email, "rahasia", "000000").success)
            val registered = auth.registerWithOtp("Toko Uji", email, "rahasia", standIn.otps.getValue(email to "register"))
            assertEquals("small", registered.user?.type)

            val messages = mutableListOf<String>()
            loginMasterAutoSync(sm, email, "salah", messages::add)
            assertEquals("Email atau Password salah.", messages.last())
            // A wrong password leaves the session without an id.
            assertNull(sm.id)

            // A new tenant has no users: the first sign-in seeds them, the next one downloads them.
            loginMasterAutoSync(sm, email, "rahasia", messages::add)
            assertTrue("admin" in messages.last())
            sm.clear()
            loginMasterAutoSync(sm, email, "rahasia", messages::add)
            assertEquals("Akses baru tersimpan. Silakan LOGIN.", messages.last())
            assertEquals(registered.user?.uid, sm.id)
            assertEquals("small", sm.muType)
            assertEquals(registered.user?.expired, sm.muExpired)
            assertNotNull(sm.keikoToken)
            // Exactly one admin user, one company row and one Admin access set show that the
            // download lands locally without duplicates.
            assertEquals(1, count("SELECT COUNT(*) FROM users WHERE userName = 'admin' AND level = 'Admin'"))
            assertEquals(1, count("SELECT COUNT(*) FROM perusahaan WHERE naPer = 'Toko Uji' AND id = '$email'"))
            assertEquals(1, count("SELECT COUNT(*) FROM hak_akses WHERE level = 'Admin'"))
        } finally {
            server.stop(100, 500)
        }
    }

    @Test
    fun lanServerSignsInOnlyTheMasterAccountItIsSignedInto() = runBlocking {
        sm.id = "uid-7"
        sm.muEmail = "toko@contoh.id"
        sm.muPassword = "rahasia"
        sm.keikoToken = "tok-7"
        // The LAN server gets its own database file. It answers from the session fields set just
        // above.
        val serverDb = AppDatabase(dir.resolve("lan.db").toString())
        val server = embeddedServer(Netty, port = port, host = "127.0.0.1") { module { serverDb } }.start(wait = false)
        try {
            val auth = AuthRepository(RepositoryHelper.defaultHttpClient, root)
            val ok = auth.loginMaster("toko@contoh.id", "rahasia")
            assertEquals("uid-7", ok.user?.uid)
            // A correct master login returns the uid and token that are stored in the session.
            assertEquals("tok-7", ok.token)
            val wrong = auth.loginMaster("toko@contoh.id", "salah")
            assertNull(wrong.user)
            assertEquals("Email atau Password salah.", wrong.message)
        } finally {
            server.stop(100, 500)
        }
    }

    @Test
    fun userSignInNeedsTheRightPasswordOfAUserNotDeleted() = runBlocking {
        val local = AppDatabase(dir.resolve("local.db").toString())
        // In STAND_ALONE mode the sync repository sends and fetches nothing, so this test needs no
        // server.
        val users = UserRepository(local, SyncRepository(local, RepositoryHelper.defaultHttpClient, root) { OperationMode.STAND_ALONE })
        local.upsert(Tables.users, mapOf("id" to "1", "userId" to "KSR", "userName" to "kasir", "password" to "123", "level" to "Kasir"))
        // A deleted user is left out both when a user is validated and when users are listed.
        local.upsert(Tables.users, mapOf("id" to "2", "userId" to "OLD", "userName" to "lama", "password" to "123", "isDeleted" to true))
        local.upsert(Tables.hakAkses, mapOf("id" to "h1", "level" to "Kasir", "permissions" to "[\"Penjualan\"]"))
        assertEquals("KSR", users.validateUser("kasir", "123")?.userId)
        assertNull(users.validateUser("kasir", "124"))
        assertNull(users.validateUser("lama", "123"))
        assertEquals(listOf("kasir"), users.getAllUsers().map { it.userName })
        assertEquals("h1", HakAksesRepository(local).getHakAksesByLevel("Kasir")?.id)
        // There is no access row for the Admin level, so the lookup gives null.
        assertNull(HakAksesRepository(local).getHakAksesByLevel("Admin"))
    }
}
