/*
 * Tests the purchase screen's view model in stand-alone mode. It covers building a cart, saving on
 * credit and for cash, the paged and searchable history, a price update queued by a changed cost,
 * the cash drawer print job, and delete and undelete behind a supervisor password. Before each
 * test, seed empties the purchase, payable, item and supplier tables and inserts two items, a
 * ten-piece DUS unit for B1 and supplier S1. enter performs the code, lookup, quantity and add
 * sequence that adding a line needs, and waits for the lookup to finish before setting the
 * quantity. After each test the cash drawer setting is turned off, and the test waits until it is
 * stored.
 */
package snr.keikopos.feature.transaksi

import java.nio.file.Files
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import snr.keikopos.data.SessionManager
import snr.keikopos.data.awaitStored
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.Tables
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.hardware.EscPos
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PembelianTest {
    private val db = DatabaseHelper.database
    private val switcher = RepositorySwitcher(RepositoryHelper.defaultHttpClient, "http://127.0.0.1:1/x", "http://127.0.0.1:1", db)
        .also { it.setMode(OperationMode.STAND_ALONE) }
    private val repo = switcher.beliRepository
    private val session = SessionManager.getInstance()
    private val today = DateTimeUtils.getCurrentDate()

    @BeforeTest
    fun seed() {
        // Emptied before every test because the database is shared; the history counts and page
        // sizes below depend on it.
        listOf("beli_head", "beli_detail", "hutang_head", "barang", "barang_multi_price", "supplier").forEach { db.execute("DELETE FROM $it") }
        db.upsert(Tables.barang, mapOf("kode" to "B1", "nama" to "Gula", "satuan" to "PCS", "hpp" to 1000.0, "harga" to 1500.0))
        db.upsert(Tables.barang, mapOf("kode" to "B2", "nama" to "Teh", "satuan" to "PCS", "hpp" to 2000.0, "harga" to 2500.0))
        db.upsert(Tables.barangMultiPrice, mapOf("id" to "B1DUS", "kode" to "B1", "satuan" to "DUS", "qty" to 10.0, "harga" to 1400.0, "hargaGab" to 14000.0))
        db.upsert(Tables.supplier, mapOf("kode" to "S1", "nama" to "Sumber Jaya"))
        session.muEmail = "toko@contoh.id"
        session.currentHakAkses = null
    }

    @AfterTest
    fun drawerOff() = runBlocking {
        session.supportCashDrawer = false
        awaitStored("support_cash_drawer", "false") // later runs read it
    }

    private fun await(cond: () -> Boolean) = runBlocking { withTimeout(5000) { while (!cond()) delay(20) } }

    /**
     * A new view model counts as ready once it has a date and a supplier list; input given earlier
     * could be overwritten by that loading.
     */
    private fun newVm() = PembelianViewModel(switcher, session).also { vm ->
        await { vm.state.beliHead.tanggal != null && vm.state.listSupplier.isNotEmpty() }
    }

    private fun enter(vm: PembelianViewModel, kode: String, qty: Double, disc: Double = 0.0, hpp: Double? = null) {
        vm.onKodeInputChange(kode)
        vm.checkBarang()
        // The lookup is asynchronous. Setting the quantity before selectedBarang matches would
        // apply it to the previously selected item.
        await { vm.state.selectedBarang?.kode == kode }
        vm.onQtyChange(qty)
        vm.onDiscountChange(disc)
        // Called only when a cost is given, so other lines keep the item's stored cost.
        hpp?.let(vm::onHPPChange)
        vm.addItem()
    }

    @Test
    fun purchaseOnCreditSavesHeadLinesAndDueDateAndShowsInHistory() = runBlocking {
        // Fifteen headers already dated today, plus the one saved below, make sixteen for the
        // paging check.
        repeat(15) { repo.saveTransaction(BeliHeadModel("X$it", "X$it", "$today 00:00:00"), emptyList(), null, null) }
        val vm = newVm()
        vm.onSupplierChange("S1")
        enter(vm, "B1", 2.0)
        enter(vm, "B2", 3.0, disc = 500.0)
        enter(vm, "B1", 1.0)
        // Waits until 2 + 3 + 1 = 6 pieces are in the cart.
        await { vm.state.cartItems.sumOf { it.qty ?: 0.0 } == 6.0 }
        // B1 twice in one unit is one line; B2 stays its own.
        assertEquals(listOf("B1" to 3.0, "B2" to 3.0), vm.state.cartItems.map { it.kodeBarang to it.qty })
        // Paying 5000 in cash leaves the rest on credit, due 14 days after today.
        vm.onTunaiChange(5000.0)
        vm.onJatuhTempoDaysChange(14)
        val noTrx = vm.state.beliHead.noTrx!!
        vm.saveTransaction()
        await { vm.state.showList && vm.state.historyResult?.items?.firstOrNull()?.noTrx == noTrx }
        delay(300) // both the save and the switch reload it

        val head = vm.state.historyResult!!.items!!.first()
        // B1 costs 3 × 1000 = 3000 and B2 costs 3 × 2000 − 500 = 5500, so the total is 8500 with a
        // discount of 500. With 5000 paid in cash, 8500 − 5000 = 3500 remains.
        assertEquals(listOf(8500.0, 500.0, 5000.0, 3500.0), listOf(head.total, head.discount, head.tunai, head.sisa))
        assertEquals(LocalDate.parse(today).plus(14, DateTimeUnit.DAY).toString(), head.jthTempo)
        assertEquals("Sumber Jaya" to false, head.namaSupplier to head.lunas)
        // The line subtotals in stored order are 3000 for B1 and 5500 for B2.
        assertEquals(listOf(3000.0, 5500.0), repo.getBeliDetails(noTrx).map { it.subTotal })
        // 16 purchases today: 15 on page 1, the oldest alone on page 2.
        assertEquals(15 to 2, vm.state.historyResult!!.items!!.size to vm.state.historyResult!!.totalPages)
        vm.onPageChange(2)
        await { vm.state.historyResult?.items?.size == 1 }
        // Searching by the supplier's name in lower case, then going back to page 1, leaves only
        // the new purchase, because the fifteen earlier headers have no supplier.
        vm.onSearchTermChange("sumber")
        vm.onPageChange(1)
        await { vm.state.historyResult?.items?.map { it.noTrx } == listOf(noTrx) }
        // The history total is 8500, of which 3500 is unpaid.
        assertEquals(8500.0 to 3500.0, vm.state.totalHistorySum to vm.state.totalUnpaidSum)
        // Paid in full in Hutang, it owes nothing more.
        switcher.hutangRepository.saveTransaction(HutangModel("H1", "S1", faktur = noTrx, jumlah = 3500.0))
        // loadHistory is checked right after it returns, with no wait.
        vm.loadHistory()
        assertEquals(0.0 to 0.0, vm.state.totalUnpaidSum to vm.state.historyResult!!.items!!.single().sisaAkhir)
        // Edited in a new visit and saved again, it keeps its date and due date and stays paid.
        val edit = newVm()
        // The copy carries a different date. The stored row must keep that date, the paid flag and
        // the original due date.
        edit.applyHistory(vm.state.historyResult!!.items!!.single().copy(tanggal = "2026-01-05 08:00:00"))
        edit.saveTransaction()
        await { edit.state.showList }
        val saved = db.query("SELECT tanggal, lunas, jthTempo FROM beli_head WHERE noTrx = ?", noTrx) { Triple(it.getString(1), it.getInt(2), it.getString(3)) }
        assertEquals(listOf(Triple("2026-01-05 08:00:00", 1, head.jthTempo)), saved)
        // Opening the detail loads the lines into historyDetails under the purchase number, in the
        // order B1 then B2.
        vm.openDetail(head)
        await { vm.state.historyDetails[noTrx]?.map { it.kodeBarang } == listOf("B1", "B2") }
    }

    @Test
    fun changedHppQueuesPriceUpdateThatTheSaveAppliesAndCashKicksTheDrawer() = runBlocking {
        // Print jobs are written as files into a temporary directory named by the
        // keikopos.printer.dir property, so the drawer command can be read back.
        val printed = Files.createTempDirectory("drawer").toFile()
        System.setProperty("keikopos.printer.dir", printed.path)
        session.printerName = "POS-58 Stand-in"
        session.supportCashDrawer = true
        awaitStored("support_cash_drawer", "true") // before the reset to false is queued
        val vm = newVm()
        // Entering B1 at a cost of 1200 instead of 1000 opens the price update dialog and keeps
        // the line out of the cart until the dialog is answered.
        enter(vm, "B1", 1.0, hpp = 1200.0)
        await { vm.state.showPriceUpdateModal }
        assertTrue(vm.state.cartItems.isEmpty())
        val dus = vm.state.listMultiPrice.single()
        // Sets a selling price of 1800 and a DUS price of 1700, which is 17000 for ten; the line
        // then goes into the cart.
        vm.executeUpdateBarang(1800.0, listOf(dus.copy(harga = 1700.0, hargaGab = 17000.0)))
        await { vm.state.cartItems.size == 1 }
        // The stored cost is still 1000, because the update waits for the purchase to be saved.
        assertEquals(1000.0, switcher.barangRepository.getBarangByKode("B1")?.hpp)

        // Supplier 000 must be paid in full.
        vm.saveTransaction()
        // With no cash entered, the first save is refused, and the cash is filled in with the full
        // 1200, so the second save goes through.
        assertEquals("Tidak diizinkan Kurang Bayar", vm.state.errorMessage)
        assertEquals(1200.0, vm.state.beliHead.tunai)
        vm.saveTransaction()
        await { vm.state.showList }
        val b1 = switcher.barangRepository.getBarangByKode("B1")!!
        // After the save, the stored cost is 1200, the price 1800 and the DUS price 1700.
        assertEquals(listOf(1200.0, 1800.0, 1700.0), listOf(b1.hpp, b1.harga, b1.multiPrices!!.single().harga))
        // A paid purchase with drawer support writes one job that is exactly the reset command
        // followed by the drawer command.
        await { printed.listFiles()!!.any { String(it.readBytes(), Charsets.US_ASCII) == EscPos.RESET + EscPos.DRAWER } }
    }

    @Test
    fun deleteAndUndeleteNeedASupervisorPassword() = runBlocking {
        // One level holds Editing and one holds nothing; the dialog must offer only the
        // supervisor.
        db.upsert(Tables.hakAkses, mapOf("id" to "pb-spv", "level" to "PbSpv", "permissions" to "[\"Editing\"]"))
        db.upsert(Tables.hakAkses, mapOf("id" to "pb-ksr", "level" to "PbKasir", "permissions" to "[]"))
        db.upsert(Tables.users, mapOf("id" to "pb-spv", "userId" to "SPV", "userName" to "spv", "password" to "rahasia", "level" to "PbSpv"))
        db.upsert(Tables.users, mapOf("id" to "pb-ksr", "userId" to "KSR", "userName" to "ksr", "password" to "k", "level" to "PbKasir"))
        repo.saveTransaction(BeliHeadModel("u-1", "T1", "$today 08:00:00"), emptyList(), null, null) // its id is not its number
        val vm = newVm()
        vm.loadHistory()
        val item = vm.state.historyResult!!.items!!.single()
        // Reads the deleted flag by the purchase number T1, not by its id u-1.
        fun deleted() = db.query("SELECT isDeleted FROM beli_head WHERE noTrx = 'T1'") { it.getInt(1) == 1 }.single()
        fun authorize(password: String) {
            await { vm.state.authState.isAuthVisible }
            val users = vm.state.authState.authUsers.map { it.id }
            // Only users whose level holds Editing appear in the dialog.
            assertTrue("pb-spv" in users && "pb-ksr" !in users)
            vm.onAuthUserSelected(vm.state.authState.authUsers.first { it.id == "pb-spv" })
            vm.onAuthPasswordChange(password)
            vm.confirmAuth()
        }

        vm.deleteHistory(item)
        // A wrong password leaves the row in place and the dialog open, so the right password can
        // be entered straight after.
        authorize("salah")
        await { vm.state.authState.authErrorMessage == "Password salah" }
        assertFalse(deleted())
        vm.onAuthPasswordChange("rahasia")
        vm.confirmAuth()
        await { deleted() }
        // The session has no access level, so undelete asks for authorization again.
        vm.undeleteHistory(item)
        authorize("rahasia")
        await { !deleted() }
    }
}
