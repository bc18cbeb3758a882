/*
 * Tests the sales screen's view model. It covers cash sales with change, receipt printing and the
 * drawer, held sales, history delete, undelete and reprint under authorization, two windows saving
 * at once, editing a saved sale, the daily limit on plan small, and refusing short cash. setUp
 * sends printing to a temporary directory, clears the sale and pending tables, and sets the
 * session's mode, plan, printer and cart options. It then saves two items and waits for a new view
 * model to get a number. jobs reads the print files back as ASCII in modification order, and
 * fillCart adds Gula by its code and Kopi through the finder.
 */
package snr.keikopos.feature.transaksi.penjualan

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.Tables
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.hardware.EscPos
import snr.keikopos.models.BarangModel
import snr.keikopos.util.DateTimeUtils
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PenjualanTest {
    private val db = DatabaseHelper.database
    private val sm = SessionManager.getInstance()
    /**
     * Each test instance gets its own directory, so jobs from other tests are never counted.
     */
    private val printed = Files.createTempDirectory("printer").toFile()
    private val switcher = RepositoryHelper.getSwitcher()
    private val today = DateTimeUtils.getCurrentDate()
    private lateinit var vm: PenjualanViewModel

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!what()) { check(System.currentTimeMillis() < end) { "timed out" }; Thread.sleep(20) }
    }

    private fun jobs(): List<String> = printed.listFiles()!!.sortedBy { it.lastModified() }.map { String(it.readBytes(), Charsets.US_ASCII) }
    /**
     * Counts the sales stored with today's date.
     */
    private fun salesToday() = runBlocking { switcher.jualRepository.countSalesOn(today, "") }

    @BeforeTest
    fun setUp() = runBlocking {
        // Set before the view model is created so that every print in the test lands in this
        // directory.
        System.setProperty("keikopos.printer.dir", printed.path)
        listOf(Tables.jualHead, Tables.jualDetail, Tables.jualPendingHead, Tables.jualPendingDetail).forEach { db.execute("DELETE FROM ${it.name}") }
        sm.operationMode = "STAND_ALONE"; sm.muType = "small"; sm.printerName = "POS-58 Stand-in"; sm.userName = "kasir"
        // Autocut and the cash drawer are on, and the drawer opens only with a print; the receipt
        // test checks both at its end.
        sm.printerSupportBitmap = false; sm.printerSupportAutocut = true; sm.supportCashDrawer = true; sm.cashDrawerOpenWithoutPrint = false; sm.autoQty = true; sm.autoDisc = true; sm.manualPrice = false
        // Editing access means no action asks for authorization unless a test lowers it.
        sm.currentHakAkses = HakAksesEntity("h1", "admin", "[\"Editing\"]")
        switcher.barangRepository.saveBarang(BarangModel("PJ1", "Gula", satuan = "Pcs", harga = 15000.0))
        switcher.barangRepository.saveBarang(BarangModel("PJ2", "Kopi", satuan = "Pcs", harga = 2500.0))
        vm = PenjualanViewModel(switcher, sm)
        waitFor { vm.state.noTrx.isNotEmpty() }
    }

    /** Gula by its code, Kopi through the finder. */
    private fun fillCart() {
        vm.onKodeInputChange("PJ1"); vm.addFromKodeInput()
        waitFor { vm.state.cartItems.size == 1 }
        vm.onBarangSelected(runBlocking { switcher.barangRepository.getVBarangByKode("PJ2")!! })
        waitFor { vm.state.cartItems.size == 2 }
    }

    private fun sell(print: Boolean) {
        fillCart()
        // The dot-grouped text reads as 20000. Against a total of 15000 + 2500 = 17500, the change
        // is 2500.
        vm.onCashInputChange("20.000")
        // A successful save ends by showing the change dialog.
        vm.savePendingTransaction(false, print)
        waitFor { vm.state.showChangeModal }
    }

    @Test
    fun cashSaleSavesHeadAndLinesGivesChangeAndPrintsTheReceiptThenOpensTheDrawer() = runBlocking {
        sell(print = true)
        assertEquals(2500.0, vm.state.lastChange)
        val head = switcher.jualRepository.getHistory(today, "$today 23:59:59", "", "No. Transaksi").single()
        // The stored cash is the 17500 total, not the 20000 handed over, and the 2500 difference
        // is kept as change.
        assertEquals(listOf(17500.0, 17500.0, 2500.0, "kasir"), listOf(head.grandTotal, head.tunai, head.kembali, head.idUser))
        // Details come back with Kopi first.
        assertEquals(listOf("Kopi", "Gula"), switcher.jualRepository.getDetails(head.noTrx).map { it.namaBarang })
        val receipt = jobs().single()
        assertTrue(receipt.startsWith("\u001B@"))
        listOf(head.noTrx, "Gula", "Kopi", "1 Pcs x 15.000", "GRAND TOTAL", "17.500", "TUNAI", "20.000", "KEMBALI", "2.500").forEach {
            assertTrue(it in receipt, it)
        }
        // The receipt ends with the cut followed by the drawer command, so the drawer opens after
        // printing.
        assertTrue(receipt.endsWith(EscPos.AUTOCUT + EscPos.DRAWER))
        vm.closeChangeModal()
        // Closing the change dialog empties the cart and assigns a new number.
        waitFor { vm.state.cartItems.isEmpty() && vm.state.noTrx != head.noTrx }
    }

    @Test
    fun pendingSaleIsListedAndReopened() {
        fillCart()
        // Without arguments this only opens a confirmation; confirmPendingSave then stores the
        // sale as held.
        vm.savePendingTransaction()
        assertTrue(vm.state.isPendingSaveVisible)
        vm.confirmPendingSave()
        waitFor { vm.state.cartItems.isEmpty() && !vm.state.isLoading }
        // A held sale is not counted as a sale.
        assertEquals(0, salesToday())
        vm.openPendingList()
        waitFor { vm.state.isPendingVisible }
        assertEquals(17500.0, vm.state.pendingList.single().grandTotal)
        vm.selectPending(vm.state.pendingList.single())
        waitFor { vm.state.cartItems.size == 2 }
        assertEquals(17500.0, vm.state.grandTotal)
        // Reopening a held sale removes it from the pending list.
        assertTrue(runBlocking { switcher.jualRepository.getPendingList() }.isEmpty())
    }

    @Test
    fun historyDeleteNeedsSupervisorThenUndeleteAndReprint() {
        sell(print = false)
        vm.closeChangeModal()
        db.upsert(Tables.hakAkses, mapOf("id" to "spv", "level" to "SPV", "permissions" to "[\"Editing\"]", "isDeleted" to 0))
        db.upsert(Tables.users, mapOf("id" to "u-spv", "userId" to "spv", "userName" to "Supervisor", "password" to "rahasia", "level" to "SPV", "isDeleted" to 0))
        vm.toggleHistory()
        waitFor { vm.state.historyList.size == 1 }
        // Lowering access to a level without Editing makes delete ask for authorization.
        sm.currentHakAkses = HakAksesEntity("h2", "kasir", "[\"Penjualan\"]")
        vm.deleteHistory(0)
        waitFor { vm.state.authState.isAuthVisible }
        // The dialog preselects the supervisor inserted above.
        assertEquals("Supervisor", vm.state.authState.selectedAuthUser?.userName)
        vm.onAuthPasswordChange("salah"); vm.confirmAuth()
        waitFor { vm.state.authState.authErrorMessage != null }
        // A wrong password leaves the sale counted.
        assertEquals(1, salesToday())
        vm.onAuthPasswordChange("rahasia"); vm.confirmAuth()
        waitFor { vm.state.historyList.single().isDeleted }
        // A deleted sale is no longer counted.
        assertEquals(0, salesToday())
        // Restoring Editing lets undelete run with no dialog.
        sm.currentHakAkses = HakAksesEntity("h1", "admin", "[\"Editing\"]")
        vm.undeleteHistory(0)
        waitFor { !vm.state.historyList.single().isDeleted }
        assertEquals(1, salesToday())
        vm.reprintHistory(0)
        waitFor { jobs().size == 1 }
        assertTrue("** REPRINT **" in jobs().single() && "17.500" in jobs().single())
    }

    @Test
    fun twoSalesWindowsSaveUnderTheirOwnNumbersAndAnEditedSaleKeepsNumberAndDate() {
        val second = PenjualanViewModel(switcher, sm)
        // Both windows start out showing the same next number.
        waitFor { second.state.noTrx == vm.state.noTrx }
        sell(print = false)
        val firstNo = vm.state.noTrx
        vm = second
        sell(print = false)
        val sales = runBlocking { switcher.jualRepository.getHistory(today, "$today 23:59:59", "", "No. Transaksi") }
        // Both sales are stored, under two different numbers, each with two lines.
        assertEquals(setOf(firstNo, second.state.noTrx), sales.map { it.noTrx }.toSet())
        sales.forEach { assertEquals(2, runBlocking { switcher.jualRepository.getDetails(it.noTrx) }.size) }
        // Moves the first sale to another day so the edit below can be checked to keep that date.
        db.execute("UPDATE jual_head SET tanggal = '2026-01-05 08:00:00' WHERE noTrx = ?", firstNo)
        fun onJan5() = runBlocking { switcher.jualRepository.getHistory("2026-01-05", "2026-01-05 23:59:59", "", "") }
        vm.closeChangeModal()
        waitFor { vm.state.cartItems.isEmpty() && vm.state.noTrx !in sales.map { it.noTrx } }
        // The history list is set directly to that day's sales so that editHistory(0) opens the
        // moved sale.
        vm.state = vm.state.copy(historyList = onJan5())
        vm.editHistory(0)
        waitFor { vm.state.noTrx == firstNo && vm.state.cartItems.size == 2 }
        vm.savePendingTransaction(false, false)
        waitFor { vm.state.showChangeModal }
        // The edit is saved under the same number and on the same day, so only one sale remains
        // today.
        assertEquals(firstNo, onJan5().single().noTrx)
        assertEquals(1, salesToday())
    }

    @Test
    fun the101stSaleOfTheDayOnPlanSmallOpensTheUpgradeDialog() {
        // A recursive query inserts 100 headers dated today, numbered LIM1 to LIM100.
        db.execute(
            "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 100) " +
                "INSERT INTO jual_head (noTrx, tanggal) SELECT 'LIM' || i, ? FROM n", "$today 08:00:00"
        )
        fillCart()
        vm.onCashInputChange("20000")
        vm.savePendingTransaction(false, false)
        // The 101st sale is blocked: the upgrade dialog opens, no change dialog appears, and the
        // count stays at 100.
        waitFor { vm.state.showUpgradeDialog }
        assertFalse(vm.state.showChangeModal)
        assertEquals(100, salesToday())
    }

    @Test
    fun shortCashForUmumIsRefused() {
        fillCart()
        // 10000 is short of 17500. The sale is refused with a toast and no underpaid confirmation
        // is offered.
        vm.onCashInputChange("10000")
        vm.savePendingTransaction(false, false)
        assertTrue(vm.state.toastMessage!!.startsWith("Pembayaran kurang"))
        assertFalse(vm.state.showUnderpaidConfirmation)
        assertEquals(0, salesToday())
    }
}
