/*
 * Draws App off screen in an ImageComposeScene after filling the shared SessionManager, then
 * re-renders until an expected text shows among the semantics texts. The tests cover the start
 * screen with no company, with a company but no user, and with a full session; the menu sections
 * for two access sets; and sessions missing muExpired or id going back to Login Master.
 */
package snr.keikopos

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.models.PerusahaanModel
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.fail

/** App drawn off screen from the stored session: its start screen, the menu, and MainScreen's session check. */
@OptIn(InternalComposeUiApi::class)
class AppStartTest {
    private val sm = SessionManager.getInstance()

    /** The texts App shows once [text] is among them. */
    private fun appShows(text: String): Set<String> {
        val scene = ImageComposeScene(1280, 800) { App() }
        try {
            // Up to 150 renders 40 ms apart, about six seconds, before the test fails.
            repeat(150) {
                scene.render()
                val texts = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(true) }
                    .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }.toSet()
                // Returns the whole text set so callers can also check what is absent.
                if (text in texts) return texts
                Thread.sleep(40)
            }
            fail("App never showed $text")
        } finally {
            // Closing in finally frees the scene even when fail throws.
            scene.close()
        }
    }

    /**
     * Each call clears first, so no field from an earlier test or call leaks in; the far-future
     * muExpired is the default.
     */
    private fun signedIn(permissions: String, muExpired: String? = "2099-12-31") = runBlocking {
        sm.clear()
        sm.operationMode = "STAND_ALONE"
        sm.replacePerusahaan(listOf(PerusahaanModel("toko@contoh.id", "Toko Maju")))
        sm.id = "toko@contoh.id"
        sm.muType = "small"
        sm.muExpired = muExpired
        sm.userId = "KSR"
        sm.isRememberMeUser = true
        sm.currentHakAkses = HakAksesEntity("h1", "Kasir", permissions)
    }

    @Test
    fun startScreenFollowsTheStoredSession() = runBlocking {
        sm.clear()
        sm.operationMode = "STAND_ALONE"
        // With only the mode stored and no company, the master sign-in shows and the user sign-in
        // does not.
        assertTrue("Login User" !in appShows("Login Master"))
        sm.replacePerusahaan(listOf(PerusahaanModel("toko@contoh.id", "Toko Maju")))
        appShows("Login User")
        signedIn("""["Penjualan"]""")
        appShows("Tools")
    }

    @Test
    fun menuShowsTheSectionsOfTheAccessSet() {
        signedIn("""["Penjualan"]""")
        val kasir = appShows("Transaksi")
        assertFalse("Laporan" in kasir || "Master Data" in kasir, kasir.toString())
        signedIn("""["Barang","LPenjualan"]""")
        val admin = appShows("Master Data")
        assertTrue("Laporan" in admin && "Transaksi" !in admin, admin.toString())
    }

    @Test
    fun sessionCheckSendsIncompleteSessionsBackToSignIn() {
        signedIn("""["Penjualan"]""", muExpired = null)
        appShows("Login Master")
        signedIn("""["Penjualan"]""")
        sm.id = null
        appShows("Login Master")
    }
}
