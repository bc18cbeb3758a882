package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.util.prefs.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.awaitStored
import snr.keikopos.data.freshStart
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.getDatabasePath
import snr.keikopos.db.readFileBytes
import snr.keikopos.feature.checkDeviceRegistration
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BoundedDeviceModel
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.UsersModel
import snr.keikopos.services.ServerManager
import snr.keikopos.shared.repository.AuthRepository
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SettingScreenTest {
    private val screen = SettingScreen()
    private val sm = screen.sessionManager
    private val scope = CoroutineScope(Dispatchers.Default)
    private val toast = mutableStateOf(ToastLevel.PELAN)
    private val host = SnackbarHostState()
    private fun <T> s(v: T) = mutableStateOf(v)

    @AfterTest fun stop() { scope.cancel(); ServerManager.stopServer() }

    // Simpan
    private suspend fun save(mode: String, ip: String) = handleSave(
        screen, s(false), s(mode), s(ip), scope, toast, host, s("B7"), s("GD"), s("Dark"), s("Label-40"), s("Kasir-80"), s("80"),
        s(false), s("58"), s(true), s(false), s(true), s(true), s("10000"), s(true), s(false), s(true), s("COM3"),
        s("toko@contoh.id"), s(""), s("dev-1"), s("1500"), s("1"), s("2"), s("3"), s("4"), s("5"), s("6"), s("7"), s("8"), s("9")
    )

    @Test
    fun eachTabsSaveSurvivesARestart() = runBlocking {
        ServerManager.startServer()
        save("LOCAL_LAN", "127.0.0.1")
        assertEquals(ToastLevel.Success, toast.value)
        val up = List(9) { s("1") }
        screen.saveIakSettings(s(false), s("0812"), s("key-1"), s("2500.0"), up[0], up[1], up[2], up[3], up[4], up[5], up[6], up[7], up[8], s(""))
        val stored = linkedMapOf(
            "Terminal_ID" to "B7", "PrinterType" to "Kasir-80", "PrinterSupportAutocut" to "false", "AutoQty" to "false",
            "point_konversi" to "10000.0", "operation_mode" to "LOCAL_LAN", "Lokasi" to "GD", "theme_option" to "Dark",
            "local_server_ip" to "127.0.0.1", "muEmail" to "toko@contoh.id", "pole_display_com_port" to "COM3",
            "ManualPrice" to "true", "iak_api_key" to "key-1", "pulsaUpsell" to "2500"
        )
        stored.forEach { (key, value) -> awaitStored(key, value) }
        Preferences.userRoot().flush()
        val out = freshStart("snr.keikopos.data.SessionManagerTestKt") // prints them in this order
        assertEquals(stored.values.joinToString("|"), out.last(), out.joinToString("\n"))
    }

    @Test
    fun savedTerminalIdSurvivesTheDeviceCheck() = runBlocking {
        RepositoryHelper.boundedDeviceRepository.upsert(BoundedDeviceModel("BND-dev-1", "dev-1", "K1"))
        save("STAND_ALONE", "")
        checkDeviceRegistration(sm, s("K1"))
        assertEquals("B7", sm.terminalId)
    }

    @Test
    fun lanSaveAndCekKoneksiNeedAServer() = runBlocking {
        val before = sm.terminalId
        save("LOCAL_LAN", "")
        assertEquals(ToastLevel.Danger, toast.value)
        save("LOCAL_LAN", "127.0.0.1")
        assertEquals(ToastLevel.Danger, toast.value)
        assertEquals(before, sm.terminalId)
        testKoneksi(s("LOCAL_LAN"), s("127.0.0.1"), scope, toast, host)
        assertEquals(ToastLevel.Danger, toast.value)
        ServerManager.startServer()
        testKoneksi(s("LOCAL_LAN"), s("127.0.0.1"), scope, toast, host)
        assertEquals(ToastLevel.Success, toast.value)
    }

    @Test
    fun resetNeedsASupervisorsPassword() = runBlocking {
        sm.replaceUsers(listOf(UsersModel("u1", "SPV", "spv", "rahasia", "Supervisor"), UsersModel("u2", "KSR", "kasir", "123", "Kasir")))
        sm.replaceHakAkses(listOf(HakAksesModel("h1", "Supervisor", """["Setting"]"""), HakAksesModel("h2", "Kasir", """["Penjualan"]""")))
        val repos = RepositoryHelper.getSwitcher()
        val (users, user, error) = Triple(s(emptyList<UserEntity>()), s<UserEntity?>(null), s<String?>(null))
        val (password, open) = s("") to s(false)
        repos.userRepository.resetAuthSettings(repos.hakAksesRepository, users, user, password, error, open)
        assertEquals(listOf("spv"), users.value.map { it.userName })
        sm.terminalId = "Q5"
        awaitStored("Terminal_ID", "Q5")
        val terminalId = s("Q5")
        suspend fun reset(pwd: String) {
            password.value = pwd
            fun e() = s("")
            resetSettingsWithAuth(
                repos.userRepository, screen, error, user, password, terminalId, e(), e(), e(), e(), e(), s(true), e(), s(true), s(true),
                s(true), s(true), e(), e(), e(), e(), e(), e(), e(), e(), e(), e(), e(), e(), e(), e(), scope, toast, host, open
            )
        }
        reset("123")
        assertTrue(open.value && error.value != null)
        assertEquals("Q5", AppSettingService().getItem("Terminal_ID"))
        reset("rahasia")
        assertTrue(!open.value && error.value == null)
        assertEquals(null, AppSettingService().getItem("Terminal_ID"))
        assertEquals("K1", terminalId.value)
    }

    @Test
    fun cloudMigrationUploadReachesServer() = runBlocking {
        ServerManager.startServer()
        val bytes = readFileBytes(getDatabasePath())
        val answer = AuthRepository(RepositoryHelper.defaultHttpClient, "http://127.0.0.1:8080").uploadDatabase("Toko@Contoh.id", bytes)
        assertTrue(answer.success, answer.message)
        assertContentEquals(bytes, File(getDatabasePath()).resolveSibling("uploads/toko@contoh.id.db").readBytes())
    }
}
