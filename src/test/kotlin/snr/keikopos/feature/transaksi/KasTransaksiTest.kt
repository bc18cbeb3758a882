/*
 * Tests the cash-side transaction screens (operating expenses, payable payments, receivable
 * receipts and stock opname) by driving their view models against the shared local database and
 * checking both screen state and stored rows. Before each test, seed empties the transaction and
 * master tables, inserts one expense code, supplier, customer and item, sets the session user to
 * KSR1 and clears its access level. View models load asynchronously, so each action is followed by
 * await, which polls the state until the expected result appears. Saves go through save, which
 * waits for isSaving to clear and for a test-specific sign that the history has reloaded.
 */
package snr.keikopos.feature.transaksi

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.Tables
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalViewModel
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangViewModel
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameViewModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class KasTransaksiTest {
    private val db = DatabaseHelper.database
    /**
     * The switcher is put into STAND_ALONE mode as it is built, so it is already in that mode
     * before any test creates a view model or calls a repository.
     */
    private val switcher = RepositorySwitcher(RepositoryHelper.defaultHttpClient, "http://127.0.0.1:1/x", "http://127.0.0.1:1", db)
        .also { it.setMode(OperationMode.STAND_ALONE) }
    private val session = SessionManager.getInstance()
    private val now = DateTimeUtils.getCurrentDateTimeString()

    @BeforeTest
    fun seed() {
        // All twelve tables are emptied before every test because the database is shared between
        // tests and classes. Counts asserted below, such as a single history row, depend on
        // starting from empty.
        listOf(
            "biaya_operasional_head", "hutang_head", "piutang_head", "stock_opname_head", "beli_head", "beli_detail",
            "jual_head", "jual_detail", "biaya", "supplier", "customer", "barang"
        ).forEach { db.execute("DELETE FROM $it") }
        db.upsert(Tables.biaya, mapOf("kode" to "LST", "nama" to "Listrik"))
        db.upsert(Tables.supplier, mapOf("kode" to "S1", "nama" to "Sumber Jaya"))
        db.upsert(Tables.customer, mapOf("kode" to "C1", "nama" to "Bu Ani"))
        db.upsert(Tables.barang, mapOf("kode" to "B1", "nama" to "Gula", "satuan" to "PCS"))
        session.userId = "KSR1"
        // With no access level on the session, the payable test must set one before it deletes.
        session.currentHakAkses = null
    }

    /**
     * Polls every 20 ms inside runBlocking. withTimeout throws after 5000 ms, which fails the test
     * instead of hanging the run when a state never arrives.
     */
    private fun await(cond: () -> Boolean) = runBlocking { withTimeout(5000) { while (!cond()) delay(20) } }

    /** Saves and waits for the save to end with [done] (the form renewed, the history reloaded). */
    private fun save(save: () -> Unit, isSaving: () -> Boolean, done: () -> Boolean) { save(); await { !isSaving() && done() } }

    @Test
    fun expenseIsSavedWithCashierAndListedWithTheDayTotal() {
        val vm = BiayaOperasionalViewModel(switcher, session)
        // The view model fills in a transaction number after construction, so that number
        // appearing shows initial loading is done and input will not be overwritten.
        await { vm.state.biayaTrx.noTrx.isNotEmpty() }
        // The code is typed in lower case, yet the saved row below reads LST, so the lookup
        // matches it to the seeded expense code.
        vm.onKodeBiayaChange("lst")
        vm.checkKodeBiaya()
        vm.onJumlahChange(50000.0)
        vm.onNonTunaiChange(20000.0)
        // Cash is the amount less the non-cash part: 50000 − 20000 = 30000.
        assertEquals(30000.0, vm.state.biayaTrx.tunai)
        val noTrx = vm.state.biayaTrx.noTrx
        // The wait ends only when the saved number shows up in the reloaded history, not merely
        // when saving stops.
        save(vm::saveTransaction, { vm.state.isSaving }) { vm.state.historyList.any { it.noTrx == noTrx } }
        val saved = vm.state.historyList.single()
        assertEquals(listOf("LST", "Listrik", "KSR1"), listOf(saved.kodeBiaya, saved.namaBiaya, saved.idUser))
        assertEquals(50000.0, vm.state.totalSum)
        // A plain string comparison checks that the next number sorts after the one just saved.
        assertTrue(vm.state.biayaTrx.noTrx > noTrx) // a new number for the next one
    }

    @Test
    fun theHistoryPagesPastFifteenRows() = runBlocking {
        // Sixteen expenses saved straight through the repository are one more than a page of
        // fifteen, so there are two pages with one row on the second.
        repeat(16) { switcher.biayaOperasionalRepository.saveTransaction(BiayaOperasionalModel("BO$it", now, kodeBiaya = "LST")) }
        val vm = BiayaOperasionalViewModel(switcher, session)
        await { vm.state.biayaTrx.noTrx.isNotEmpty() }
        assertEquals(2, vm.state.totalPages)
        vm.onPageChange(2)
        await { vm.state.historyList.size == 1 }
    }

    @Test
    fun payablePaymentLowersTheInvoiceAndTheBalanceAndTheRestClosesIt() = runBlocking {
        // F1 still owes 60000 of 100000 and F2 owes 10000, so the supplier's opening balance is
        // 70000.
        switcher.beliRepository.saveTransaction(BeliHeadModel("F1", "F1", now, "S1", "Sumber Jaya", total = 100000.0, sisa = 60000.0), emptyList(), null, null)
        switcher.beliRepository.saveTransaction(BeliHeadModel("F2", "F2", now, "S1", "Sumber Jaya", total = 10000.0, sisa = 10000.0), emptyList(), null, null)
        val vm = PembayaranHutangViewModel(switcher, session)
        await { vm.state.hutangTrx.noTrx.isNotEmpty() }
        // Selecting the only supplier starts a search for its open invoices. pick waits for that
        // search so listFaktur is filled before an invoice is chosen.
        fun pick() { vm.onSupplierSelected(vm.listSupplier.single()); await { !vm.state.isSearching } }
        fun pay(amount: Double) {
            pick()
            vm.onFakturSelected(vm.state.listFaktur.first { it.noTrx == "F1" })
            vm.onJumlahChange(amount)
        }
        pay(25000.0)
        // Paying 25000 on F1 moves the balance from 70000 to 45000 and the invoice's remainder
        // from 60000 to 35000.
        assertEquals(listOf(70000.0, 45000.0, 60000.0, 35000.0), with(vm.state) { listOf(saldoAwal, saldoAkhir, sisaFakturAwal, sisaFakturAkhir) })
        save(vm::saveTransaction, { vm.state.isSaving }) { vm.state.historyList.size == 1 }
        // After the first save F1 owes 35000, so 40000 is too much. The save below is refused with
        // a message and stores nothing.
        pay(40000.0)
        assertEquals(35000.0, vm.state.sisaFakturAwal)
        vm.saveTransaction()
        assertEquals("Jumlah melebihi sisa faktur", vm.state.toastMessage)
        vm.onJumlahChange(35000.0)
        // Paying exactly the 35000 that is left closes F1.
        save(vm::saveTransaction, { vm.state.isSaving }) { vm.state.historyList.size == 2 }
        pick()
        // Once F1 is paid off, only F2 is listed as open and the balance is just its 10000.
        assertEquals(listOf("F2"), vm.state.listFaktur.map { it.noTrx })
        assertEquals(10000.0, vm.state.saldoAwal)
        // Reads F1's paid flag and remaining amount straight from beli_head.
        fun lunas() = db.query("SELECT lunas, sisaAkhir FROM beli_head WHERE noTrx = 'F1'") { it.getInt(1) to it.getDouble(2) }.single()
        assertEquals(1 to 0.0, lunas())
        // Deleting a payment gives the invoice its debt back.
        session.currentHakAkses = HakAksesEntity("spv", "Spv", "[\"Editing\"]")
        vm.deleteHistory(vm.state.historyList.first { it.jumlah == 35000.0 })
        // Removing the 35000 payment marks F1 unpaid again with 35000 remaining.
        await { lunas() == 0 to 35000.0 }
    }

    @Test
    fun receivableReceiptLowersTheCreditSaleAndTheRestClosesIt() = runBlocking {
        // J1 is a 30000 sale to C1 with 20000 still owed.
        switcher.jualRepository.saveTransaction(JualHeadModel("J1", now, "C1", "Bu Ani", grandTotal = 30000.0, sisa = 20000.0), emptyList())
        val vm = PenerimaanPiutangViewModel(switcher, session)
        await { vm.state.piutangTrx.noTrx.isNotEmpty() }
        vm.onKodeCustomerChange("C1")
        vm.checkKodeCustomer()
        await { !vm.state.isSearching }
        vm.onFakturSelected(vm.state.listFaktur.single())
        vm.onJumlahChange(15000.0)
        vm.onNonTunaiChange(5000.0)
        // A receipt of 15000 with 5000 non-cash takes the balance from 20000 to 5000 and leaves
        // cash of 15000 − 5000 = 10000.
        assertEquals(listOf(20000.0, 5000.0, 10000.0), listOf(vm.state.saldoAwal, vm.state.saldoAkhir, vm.state.piutangTrx.tunai))
        save(vm::saveTransaction, { vm.state.isSaving }) { vm.state.historyList.size == 1 }
        // The repository confirms that J1 now owes 5000.
        assertEquals(listOf(5000.0), switcher.piutangRepository.getOpenInvoices("C1").map { it.sisa })
        // Choosing the customer from the list reloads the open invoices, the second way of picking
        // a customer after typing its code.
        vm.onCustomerSelected(vm.listCustomer.single())
        await { !vm.state.isSearching }
        vm.onFakturSelected(vm.state.listFaktur.single())
        vm.onJumlahChange(5000.0)
        save(vm::saveTransaction, { vm.state.isSaving }) { vm.state.historyList.size == 2 }
        assertTrue(switcher.piutangRepository.getOpenInvoices("C1").isEmpty())
        // The day total adds both receipts: 15000 + 5000.
        assertEquals(20000.0, vm.state.totalSum)
    }

    @Test
    fun stockOpnameBooksTheDifferenceAndDeleteNeedsASupervisor() = runBlocking {
        // A level holding Editing and a user with that level become the supervisor offered in the
        // authorization dialog.
        db.upsert(Tables.hakAkses, mapOf("id" to "so-spv", "level" to "SoSpv", "permissions" to "[\"Editing\"]"))
        db.upsert(Tables.users, mapOf("id" to "so-spv", "userId" to "SPV", "userName" to "spv", "password" to "rahasia", "level" to "SoSpv"))
        // Buying 10 of B1 at location TK and selling 3 there leaves a system stock of 10 − 3 = 7.
        switcher.beliRepository.saveTransaction(
            BeliHeadModel("P1", "P1", now), listOf(BeliDetailModel("P1-1", "P1", 1, kodeBarang = "B1", qty = 10.0, konversi = 1.0, lokasiKode = "TK")), null, null
        )
        switcher.jualRepository.saveTransaction(JualHeadModel("J1", now), listOf(JualDetailModel("J1", "B1", qty = 3.0, lokasi = "TK")))
        val vm = StockOpnameViewModel(switcher, session)
        await { vm.state.opnameTrx.noTrx.isNotEmpty() }
        vm.onLokasiChange("TK")
        vm.onKodeInputChange("B1")
        vm.checkBarang()
        await { vm.state.hasBarang && !vm.state.isSearching }
        assertEquals(7.0, vm.state.opnameTrx.stokSistem)
        vm.onStokFisikChange(6.0)
        save(vm::saveTransaction, { vm.state.isSaving }) { vm.state.historyList.size == 1 }
        // Counting 6 against 7 records a difference of 6 − 7 = −1, and the system stock follows it
        // to 6.
        assertEquals(-1.0, vm.state.historyList.single().selisih)
        suspend fun stok() = switcher.stockOpnameRepository.getStokSistem("B1", "TK")
        assertEquals(6.0, stok())

        // Runs the action, waits for the dialog, picks the seeded supervisor and confirms with the
        // given password.
        fun authorize(action: () -> Unit, password: String) {
            action()
            await { vm.state.authState.isAuthVisible }
            vm.onAuthUserSelected(vm.state.authState.authUsers.single { it.id == "so-spv" })
            vm.onAuthPasswordChange(password)
            vm.confirmAuth()
        }
        authorize({ vm.deleteHistory(vm.state.historyList.single()) }, "salah")
        // A wrong password shows an error and leaves the stock at 6.
        await { vm.state.authState.authErrorMessage == "Password salah" }
        assertEquals(6.0, stok())
        // The dialog is still open, so entering the right password runs the held delete. That
        // reverses the −1 difference and brings the stock back to 7.
        vm.onAuthPasswordChange("rahasia")
        vm.confirmAuth()
        await { vm.state.historyList.singleOrNull()?.isDeleted == true }
        assertEquals(7.0, stok())
        // Undeleting needs authorization again and books the difference once more, back to 6.
        authorize({ vm.undeleteHistory(vm.state.historyList.single()) }, "rahasia")
        await { vm.state.historyList.singleOrNull()?.isDeleted == false }
        assertEquals(6.0, stok())
    }
}
