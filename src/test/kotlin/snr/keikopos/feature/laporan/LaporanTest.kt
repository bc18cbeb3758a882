package snr.keikopos.feature.laporan

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.TableDef
import snr.keikopos.db.Tables
import snr.keikopos.feature.laporan.hitung_kas.HitungKasViewModel
import snr.keikopos.feature.laporan.rekap_kasir.RekapKasirViewModel
import snr.keikopos.shared.repository.DayFigure
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class LaporanTest {
    private val db = AppDatabase(Files.createTempFile("laporan", ".db").toString())
    private val switcher = RepositorySwitcher(RepositoryHelper.defaultHttpClient, "http://127.0.0.1:1/x", "http://127.0.0.1:1", db)
    private val today = DateTimeUtils.getCurrentDate()
    private val sm = SessionManager.getInstance()

    private fun row(t: TableDef, noTrx: String, vararg v: Pair<String, Any?>, date: String = today, deleted: Boolean = false) =
        db.upsert(t, mapOf("noTrx" to noTrx, "tanggal" to "$date 10:00:00", "isDeleted" to deleted) + v)

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!what()) { check(System.currentTimeMillis() < end) { "timed out" }; Thread.sleep(20) }
    }

    /** Two cashiers: sales stored under the user name, the rest under the user id. */
    private fun day(): RekapKasirViewModel {
        db.upsert(Tables.users, mapOf("id" to "1", "userId" to "kasir1", "userName" to "Kasir Satu"))
        db.upsert(Tables.users, mapOf("id" to "2", "userId" to "kasir2", "userName" to "Kasir Dua"))
        val j = Tables.jualHead
        row(j, "J1", "idUser" to "Kasir Satu", "grandTotal" to 100000, "tunai" to 60000, "nonTunai" to 40000, "sisa" to 0)
        row(j, "J2", "idUser" to "Kasir Satu", "grandTotal" to 50000, "tunai" to 0, "nonTunai" to 0, "sisa" to 50000)
        row(j, "J3", "idUser" to "Kasir Dua", "grandTotal" to 30000, "tunai" to 30000, "nonTunai" to 0, "sisa" to 0)
        row(j, "J4", "idUser" to "Kasir Dua", "grandTotal" to 9000, "tunai" to 9000, deleted = true)
        row(j, "J5", "idUser" to "Kasir Dua", "grandTotal" to 7000, "tunai" to 7000, date = "2000-01-01")
        row(Tables.beliHead, "B1", "uname" to "kasir1", "total" to 25000, "tunai" to 20000, "nonTunai" to 5000)
        row(Tables.biayaOperasionalHead, "O1", "idUser" to "kasir2", "tunai" to 5000, "nonTunai" to 0)
        row(Tables.returJualHead, "R1", "createdBy" to "kasir1", "tunai" to 10000, "nonTunai" to 0)
        return RekapKasirViewModel(sm, switcher).also { vm -> waitFor { !vm.state.isLoading && vm.state.data.isNotEmpty() } }
    }

    @Test
    fun rekapKasirSumsEachCashiersDay() {
        val (k1, k2) = day().state.data
        assertEquals(listOf("kasir1", 150000.0, 60000.0, 40000.0, 50000.0, 20000.0, 10000.0, 30000.0, -30000.0),
            listOf(k1.userId, k1.jual, k1.jualTunai, k1.jualNonTunai, k1.jualKredit, k1.beliTunai, k1.returJualTunai, k1.tunai, k1.selisih))
        assertEquals(listOf("kasir2", 30000.0, 5000.0, 25000.0), listOf(k2.userId, k2.jual, k2.biayaOperasionalTunai, k2.tunai))
    }

    @Test
    fun printRekapSendsEscPosAndReportsAFailingPrinter() {
        val vm = day()
        val dir = Files.createTempDirectory("printer").toFile()
        System.setProperty("keikopos.printer.dir", dir.path)
        AppSettingService().saveItem("PrinterType", "POS-58 Stand-in")
        AppSettingService().saveItem("printer_width", "58")
        vm.printRekap(vm.state.data[0])
        assertEquals("Berhasil mencetak rekap" to false, vm.state.message)
        val text = String(dir.listFiles()!!.single().readBytes(), Charsets.US_ASCII)
        assertTrue(text.startsWith("\u001b@\u001ba1") && text.endsWith("\n\n\n\n\u001bi"))
        assertTrue("id Kasir : kasir1\n" in text && "\nTOTAL KAS" + " ".repeat(17) + "30.000\n" in text, text)

        System.setProperty("keikopos.printer.dir", File.createTempFile("not", "dir").path)
        vm.printRekap(vm.state.data[0])
        assertTrue(vm.state.message!!.let { it.second && it.first.startsWith("Gagal mencetak") })
        AppSettingService().saveItem("PrinterType", "")
        vm.printRekap(vm.state.data[0])
        assertEquals("Printer belum disetting" to true, vm.state.message)
    }

    @Test
    fun hitungKasCountIsTheRekapsSetoran() = runBlocking {
        val vm = day()
        sm.operationMode = "STAND_ALONE"; sm.userId = "kasir1"
        val count = HitungKasViewModel(switcher.getDailyUserRepository(), sm)
        count.onCountChange(20000, "1"); count.onCountChange(5000, "1"); count.onCountChange(1000, "3x")
        assertEquals(28000.0, count.total)
        count.save()
        vm.fetchData()
        waitFor { !vm.state.isLoading && vm.state.data[0].setoran > 0 }
        assertEquals(listOf(28000.0, -2000.0), vm.state.data[0].let { listOf(it.setoran, it.selisih) })
    }

    @Test
    fun dashboardListsTheDaysTransactions() = runBlocking {
        day()
        val repo = switcher.getDailyUserRepository()
        val sales = repo.getDayTransactions(DayFigure.Penjualan, today)
        assertEquals(listOf(3, 180000.0), listOf(sales.size, sales.sumOf { it.amount }))
        assertEquals(listOf(25000.0), repo.getDayTransactions(DayFigure.Pembelian, today).map { it.amount })
    }
}
