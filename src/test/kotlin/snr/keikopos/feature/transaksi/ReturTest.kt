/*
 * Tests the sales-return and purchase-return screens. It covers adding lines by item code or unit
 * barcode, payment splits, stored headers and lines, the effect on stock, history, and delete and
 * undelete behind authorization. Before each test, seed clears the return tables and sets terminal
 * RT. It then saves two items, a 40-piece DUS unit of RT2 with its own barcode, and a supervisor
 * and a cashier together with their levels. until polls every 20 ms and fails after five seconds.
 * signIn checks which users the authorization dialog offers, tries a wrong password, then enters
 * the right one.
 */
package snr.keikopos.feature.transaksi

import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.transaksi.returbeli.ReturBeliViewModel
import snr.keikopos.feature.transaksi.returjual.ReturJualViewModel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RepositorySwitcher
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ReturTest {
    private val db = DatabaseHelper.database
    private val sm = SessionManager.getInstance()
    /**
     * Put into STAND_ALONE mode as it is built, before any view model uses it.
     */
    private val switcher = RepositorySwitcher(RepositoryHelper.defaultHttpClient, "http://127.0.0.1:1", "http://127.0.0.1:1", db)
        .apply { setMode(OperationMode.STAND_ALONE) }
    /**
     * This user's level, RtSupervisor, is given Editing in the seed, and signIn enters this user's
     * password last.
     */
    private val spv = UserEntity("rt-spv", "spv", "spv", "rahasia", "RtSupervisor", 0, false, 0)

    @BeforeTest
    fun seed() = runBlocking {
        listOf("retur_jual_head", "retur_jual_detail", "retur_beli_head", "retur_beli_detail").forEach { db.execute("DELETE FROM $it") }
        // Return numbers begin with the terminal id, which the tests wait for to know a number has
        // been assigned.
        sm.terminalId = "RT"
        // With no access level, delete and undelete ask for authorization.
        sm.currentHakAkses = null
        val barang = switcher.barangRepository
        barang.saveBarang(BarangModel("RT1", "Sabun", satuan = "Pcs", hpp = 800.0, harga = 1000.0))
        barang.saveBarang(BarangModel("RT2", "Mie", satuan = "Pcs", hpp = 2500.0, harga = 3000.0))
        barang.saveMultiPrice(BarangMultiPriceModel("RT2Dus", "Dus", "RT2", qty = 40.0, barcode = "899DUS"))
        db.userDao().upsert(spv)
        db.userDao().upsert(UserEntity("rt-kasir", "kasir", "kasir", "x", "RtKasir", 0, false, 0))
        switcher.hakAksesRepository.saveHakAkses(HakAksesEntity("rt-h1", "RtSupervisor", "[\"Editing\"]"))
        switcher.hakAksesRepository.saveHakAkses(HakAksesEntity("rt-h2", "RtKasir", "[\"ReturJual\"]"))
    }

    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Reads a header's nominal, cash, non-cash and deleted flag, all as doubles. single fails
     * unless exactly one row matches.
     */
    private fun head(table: String, noTrx: String) =
        db.query("SELECT nominal, tunai, nonTunai, isDeleted FROM $table WHERE noTrx = ?", noTrx) {
            listOf(it.getDouble(1), it.getDouble(2), it.getDouble(3), it.getDouble(4))
        }.single()

    /**
     * Reads quantity and subtotal pairs in nomor order.
     */
    private fun subTotals(table: String, noTrx: String) =
        db.query("SELECT qty, subHarga FROM $table WHERE noTrx = ? ORDER BY nomor", noTrx) { it.getDouble(1) to it.getDouble(2) }

    /** The stock that Stock Opname shows for [kode] at the return's location. */
    private fun stok(kode: String, lokasi: String) = runBlocking { switcher.stockOpnameRepository.getStokSistem(kode, lokasi) }

    /** A wrong password keeps the dialog open; the supervisor's runs the held action. */
    private fun signIn(auth: () -> AuthState, select: (UserEntity) -> Unit, password: (String) -> Unit, confirm: () -> Unit) {
        until { auth().isAuthVisible }
        assertTrue(auth().authUsers.any { it.id == spv.id } && auth().authUsers.none { it.id == "rt-kasir" })
        assertTrue(auth().authUsers.all { it.password.isEmpty() }) // no password in the screen's state
        select(spv)
        password("salah"); confirm()
        until { auth().authErrorMessage == "Password salah" }
        password("rahasia"); confirm()
    }

    @Test
    fun returJualOfTwoItemsIsSavedListedDeletedAndRestored() {
        val vm = ReturJualViewModel(switcher, sm)
        until { vm.state.returHead.noTrx.startsWith("RT") }
        val noTrx = vm.state.returHead.noTrx
        vm.checkBarang("RT1"); until { vm.state.selectedBarang?.kode == "RT1" }
        vm.onQtyChange(2.0); vm.addItem()
        // A unit's barcode picks that unit at its price: 40 x 3000.
        vm.checkBarang("899DUS"); until { vm.state.selectedBarang?.kode == "RT2" }
        // Adding the DUS unit makes one line of 40 pieces at 120000.
        vm.addItem()
        // A line added after a removal takes a number of its own.
        vm.removeItem(0)
        vm.checkBarang("RT1"); until { vm.state.selectedBarang?.kode == "RT1" }
        vm.onQtyChange(2.0); vm.addItem()
        assertEquals(listOf(2, 3), vm.state.cartItems.map { it.nomor })
        // Non-cash above the total is cut to the total: 120000 + 2 × 1000 = 122000.
        vm.onNonTunaiChange(200000.0)
        assertEquals(122000.0, vm.state.returHead.nonTunai)
        // With 50000 non-cash, the cash is 122000 − 50000 = 72000.
        vm.onNonTunaiChange(50000.0)
        vm.saveTransaction(); until { vm.state.historyResult?.items?.any { it.noTrx == noTrx } == true }
        assertEquals(listOf(122000.0, 72000.0, 50000.0, 0.0), head("retur_jual_head", noTrx))
        // In number order: the DUS line with 40 pieces at 120000, then RT1 with 2 pieces at 2000.
        assertEquals(listOf(40.0 to 120000.0, 2.0 to 2000.0), subTotals("retur_jual_detail", noTrx))
        assertEquals(122000.0, vm.state.totalSum)
        // Returned goods add the 40 pieces of RT2 to the stock at the chosen location.
        assertEquals(40.0, stok("RT2", vm.state.selectedLokasi))
        vm.onHistoryExpand(noTrx); until { vm.state.expandedDetails[noTrx]?.size == 2 }

        val saved = vm.state.historyResult!!.items!!.single()
        vm.deleteHistory(saved)
        signIn({ vm.state.authState }, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth)
        // Deleting sets the flag, drops the day total to 0 and takes the 40 pieces back out of
        // stock.
        until { head("retur_jual_head", noTrx)[3] == 1.0 && vm.state.totalSum == 0.0 }
        assertEquals(0.0, stok("RT2", vm.state.selectedLokasi))
        vm.undeleteHistory(saved)
        signIn({ vm.state.authState }, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth)
        until { head("retur_jual_head", noTrx)[3] == 0.0 }
    }

    @Test
    fun returBeliOfTwoItemsIsSavedAtCostListedDeletedAndRestored() {
        val vm = ReturBeliViewModel(switcher, sm)
        until { vm.state.returHead.noTrx.startsWith("RT") }
        val noTrx = vm.state.returHead.noTrx
        vm.checkBarang("RT1"); until { vm.state.selectedBarang?.kode == "RT1" }
        vm.onQtyChange(2.0); vm.addItem()
        vm.checkBarang("899DUS"); until { vm.state.selectedBarang?.kode == "RT2" }
        // The purchase return prices the DUS unit at cost: 40 × 2500 = 100000.
        assertEquals(100000.0, vm.state.inputHarga)
        vm.addItem()
        // Non-cash of 1600 covers the RT1 line at cost, 2 × 800. Of the 101600 total, 100000 is
        // left as cash.
        vm.onNonTunaiChange(1600.0)
        vm.saveTransaction(); until { vm.state.historyResult?.items?.any { it.noTrx == noTrx } == true }
        assertEquals(listOf(101600.0, 100000.0, 1600.0, 0.0), head("retur_beli_head", noTrx))
        // Lines in entry order: RT1 first, then the DUS unit.
        assertEquals(listOf(2.0 to 1600.0, 40.0 to 100000.0), subTotals("retur_beli_detail", noTrx))
        // Sending goods back to the supplier lowers stock, so returning 2 of RT1 gives −2.
        assertEquals(-2.0, stok("RT1", vm.state.selectedLokasi))
        vm.onHistoryExpand(noTrx); until { vm.state.expandedDetails[noTrx]?.size == 2 }

        val saved = vm.state.historyResult!!.items!!.single()
        vm.deleteHistory(saved)
        signIn({ vm.state.authState }, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth)
        until { head("retur_beli_head", noTrx)[3] == 1.0 && vm.state.totalSum == 0.0 }
        // A user whose own access has "Editing" is not asked.
        sm.currentHakAkses = HakAksesEntity("rt-h1", "RtSupervisor", "[\"Editing\"]")
        vm.undeleteHistory(saved)
        until { head("retur_beli_head", noTrx)[3] == 0.0 }
        // No dialog was shown, because the user's own level already holds Editing.
        assertTrue(!vm.state.authState.isAuthVisible)
    }

    @Test
    fun unknownOrBlankCodeOpensTheFinder() {
        val jual = ReturJualViewModel(switcher, sm)
        // An unknown code shows a toast and opens the finder.
        jual.checkBarang("TIDAK-ADA"); until { jual.state.showFindBarangModal }
        assertEquals("Barang tidak ditemukan", jual.state.toastMessage)
        val beli = ReturBeliViewModel(switcher, sm)
        beli.checkBarang("TIDAK-ADA"); until { beli.state.showFindBarangModal }
        beli.closeFindBarang()
        // A blank code opens the finder straight away, with no wait needed.
        beli.checkBarang("")
        assertTrue(beli.state.showFindBarangModal)
    }
}
