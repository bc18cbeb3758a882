/*
 * Tests that SessionManager settings persist across a JVM restart and that stored sign-in data
 * gives the access set of the stored level. A setter saves in the background, so each test first
 * waits with awaitStored until the value can be read back through AppSettingService. freshStart
 * then starts a second JVM on this file's main, which reads the store with refreshLocalData and
 * prints what it finds. The test compares that output with the values it set.
 */
package snr.keikopos.data

import java.io.File
import java.util.prefs.Preferences
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.models.UsersModel
import kotlin.test.Test
import kotlin.test.assertEquals

/** Waits until SessionManager's background save has reached the store. */
suspend fun awaitStored(key: String, value: String) = withTimeout(5_000) {
    // Checks the store every 20 ms. If the value never appears, withTimeout throws after 5 s and
    // the test fails instead of hanging.
    while (AppSettingService().getItem(key) != value) delay(20)
}

/** A fresh start: prints what refreshLocalData reads back from the store. */
fun main() = runBlocking {
    // Prints the company name first and the pipe-joined settings last, so the test reads the
    // settings from the last output line and the name from the line before it.
    val sm = SessionManager.getInstance()
    sm.refreshLocalData()
    println(sm.currentPerusahaan?.naPer)
    println("${sm.terminalId}|${sm.printerName}|${sm.printerSupportAutocut}|${sm.autoQty}|${sm.pointKonversi}|${sm.operationMode}" +
        "|${sm.lokasi}|${sm.themeOption}|${sm.localServerIp}|${sm.muEmail}|${sm.poleDisplayComPort}|${sm.manualPrice}|${sm.iakApiKey}|${sm.pulsaUpsell}")
}

/** The output of [mainClass] run in a new JVM on this store. */
fun freshStart(mainClass: String): List<String> {
    val java = File(System.getProperty("java.home"), "bin/java").path
    // Gives the child the same home directory and preferences root, so it reads the store this
    // process wrote.
    val props = listOf("user.home", "java.util.prefs.userRoot").map { "-D$it=${System.getProperty(it)}" }
    val process = ProcessBuilder(listOf(java) + props + listOf("-cp", System.getProperty("java.class.path"), mainClass))
        .redirectErrorStream(true).start()
    // Reads until the child closes its output, then waits for it to exit. Error output is merged
    // in, so a crash in the child shows up in the assertion message.
    return process.inputStream.bufferedReader().readLines().also { process.waitFor() }
}

class SessionManagerTest {
    private val sm = SessionManager.getInstance()

    @Test
    fun settingsSurviveARestart() = runBlocking {
        sm.terminalId = "B2"
        sm.printerName = "Kasir-58"
        sm.printerSupportAutocut = false
        sm.autoQty = false
        sm.pointKonversi = 2.5
        sm.operationMode = "LOCAL_LAN"
        sm.replacePerusahaan(listOf(PerusahaanModel("toko@contoh.id", "Toko Maju")))
        // Every key: another test may have left the same value in some of them.
        listOf("Terminal_ID" to "B2", "PrinterType" to "Kasir-58", "point_konversi" to "2.5", "operation_mode" to "LOCAL_LAN", "AutoQty" to "false")
            .forEach { (key, value) -> awaitStored(key, value) }
        awaitStored("PrinterSupportAutocut", "false")
        awaitStored("point_konversi", "2.5")
        // Flushes the preferences to their backing store before the child JVM reads them.
        Preferences.userRoot().flush()

        val out = freshStart("snr.keikopos.data.SessionManagerTestKt")
        // Compares only the first six fields, the ones this test set. The full output is the
        // failure message.
        assertEquals("B2|Kasir-58|false|false|2.5|LOCAL_LAN", out.last().split("|").take(6).joinToString("|"), out.joinToString("\n"))
        // The stored company comes back without a master sign-in (the top bar shows its name).
        assertEquals("Toko Maju", out[out.size - 2])
    }

    @Test
    fun loginDataGivesTheAccessSetOfTheStoredLevel() = runBlocking {
        sm.muEmail = "toko@contoh.id"
        sm.replaceUsers(listOf(UsersModel("u1", "KSR", "Kasir Satu", "rahasia", "Kasir")))
        sm.replacePerusahaan(listOf(PerusahaanModel("toko@contoh.id", "Toko Maju", alamat = "Jl. Pasar 1", tlp = "0812")))
        sm.replaceHakAkses(listOf(
            HakAksesModel("h1", "Admin", """["Barang","Setting"]"""),
            HakAksesModel("h2", "Kasir", """["Penjualan"]""")
        ))
        sm.level = "Kasir"
        awaitStored("level", "Kasir")
        // Reloads after "Kasir" is stored, so the current access set is found by that level: "h2",
        // which allows "Penjualan" but not "Setting".
        sm.refreshLocalData()

        assertEquals("h2", sm.currentHakAkses?.id)
        assertEquals(true, sm.currentHakAkses?.hasPermission("Penjualan"))
        assertEquals(false, sm.currentHakAkses?.hasPermission("Setting"))
        assertEquals("Toko Maju", sm.storeName)
        assertEquals("Jl. Pasar 1", sm.currentPerusahaan?.alamat)
        assertEquals(true, sm.canSkipMasterLogin())

        // After clear, the session can no longer skip the master login and has no access set.
        sm.clear()
        assertEquals(false, sm.canSkipMasterLogin())
        assertEquals(null, sm.currentHakAkses)
    }
}
