/*
 * Exercises PPOB top-ups and postpaid payments through PenjualanViewModel and PpobClient against a
 * PpobStandIn served by Netty on a free loopback port. Each test instance starts its own server
 * and configures the SessionManager singleton with the matching phone, key and base URL plus
 * upsell amounts, and the server is stopped after every test. View-model actions finish
 * asynchronously, so the tests poll its state with waitFor before asserting.
 */
package snr.keikopos.feature.transaksi.penjualan

import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.Tables
import snr.keikopos.services.PpobClient
import snr.keikopos.services.PpobException
import snr.keikopos.stubs.PpobStandIn
import snr.keikopos.util.DateTimeUtils
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

/** PPOB inside a sale, against the PPOB stand-in on a local port. */
class PpobTest {
    private val standIn = PpobStandIn("0812", "kunci", 100000.0)
    /**
     * Binding port 0 lets the OS pick a free port; the socket is closed right away so Netty can
     * bind the same number.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val server = embeddedServer(Netty, port = port, host = "127.0.0.1") { standIn.install(this) }.start(wait = false)
    /**
     * The upsells are added on top of the service price in the recorded sale: 10450 + 2000 = 12450
     * for pulsa and 152500 + 3000 = 155500 for a postpaid bill, as asserted below.
     */
    private val sm = SessionManager.getInstance().apply {
        iakPhone = "0812"; iakApiKey = "kunci"; ppobBaseUrl = "http://127.0.0.1:$port"; pulsaUpsell = "2000"; postpaidUpsell = "3000"
        operationMode = "STAND_ALONE"; muType = "small"
    }
    private val switcher = RepositoryHelper.getSwitcher()
    /**
     * The default key matches the apiKey given to the server above; any other key yields a
     * signature the server rejects.
     */
    private fun client(key: String = "kunci") = PpobClient(RepositoryHelper.defaultHttpClient, sm.ppobBaseUrl, "0812", key)

    /**
     * Polls every 20 ms and throws IllegalStateException("timed out") from check once 5 seconds
     * pass.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!what()) { check(System.currentTimeMillis() < end) { "timed out" }; Thread.sleep(20) }
    }

    /**
     * A sale is only usable once its transaction number has been filled in, so inputs are applied
     * after that wait.
     */
    private fun newVm(noHp: String, service: Pair<String, String>) = PenjualanViewModel(switcher, sm).apply {
        waitFor { state.noTrx.isNotEmpty() }
        onNoHpInputChange(noHp); selectPpobService(service)
    }

    @AfterTest
    fun stop() = server.stop(100, 500)

    @Test
    fun topUpLowersTheBalanceAndTheSaleRecordsPricePlusUpsell() = runBlocking {
        // Emptying both sale tables makes getHistory at the end return exactly this one sale for
        // single().
        listOf(Tables.jualHead, Tables.jualDetail).forEach { DatabaseHelper.database.execute("DELETE FROM ${it.name}") }
        val vm = newVm("081234567890", "pulsa" to "Prabayar")
        vm.openFindMopul()
        waitFor { vm.state.isPrepaidListVisible }
        vm.selectPrepaidProduct(vm.state.prepaidList.single { it.productCode == "htelkomsel10000" })
        vm.processTopUp()
        waitFor { vm.state.cartItems.isNotEmpty() }
        // The server lowers the balance by the product price, so 100000 − 10450 leaves 89550.
        assertEquals(100000.0 - 10450, standIn.balance)
        assertEquals("SUKSES", vm.state.status)
        vm.onCashInputChange("20000"); vm.savePendingTransaction(false, false)
        waitFor { vm.state.showChangeModal }
        val today = DateTimeUtils.getCurrentDate()
        val head = switcher.jualRepository.getHistory(today, "$today 23:59:59", "", "No. Transaksi").single()
        // The detail price is the service price plus the pulsa upsell: 10450 + 2000 = 12450.
        assertEquals(listOf(12450.0), switcher.jualRepository.getDetails(head.noTrx).map { it.harga })
    }

    @Test
    fun shortBalanceAndWrongKeyAreRefusedWithTheServiceMessage() = runBlocking {
        // 5000 is below the 10450 product price, so the top-up is refused and the balance must
        // stay unchanged.
        standIn.balance = 5000.0
        assertEquals("Saldo tidak mencukupi", assertFailsWith<PpobException> { client().topUp("R1", "0811", "htelkomsel10000") }.message)
        assertEquals(5000.0, standIn.balance)
        // The key "salah" changes the MD5 signature, so even a balance check is refused.
        assertEquals("Tanda tangan salah", assertFailsWith<PpobException> { client("salah").balance() }.message)
    }

    @Test
    fun postpaidInquiryThenPaymentAddsTheBillPlusUpsell() = runBlocking {
        val vm = newVm("530000000001", "pln" to "Pascabayar")
        vm.openFindMopul()
        waitFor { vm.state.isPostpaidListVisible }
        vm.selectPostpaidProduct(vm.state.postpaidList.single())
        waitFor { vm.state.postpaidBill != null }
        // The bill price is the bill amount plus the product's admin fee, as the inquiry computes
        // it.
        assertEquals(152500.0, vm.state.postpaidBill!!.price)
        // Raised so the balance covers the 152500 bill; the earlier value would depend on the data
        // file.
        standIn.balance = 200000.0
        vm.payPostpaid()
        waitFor { vm.state.cartItems.isNotEmpty() }
        // 200000 − 152500 = 47500 remains on the account, and the cart line adds the 3000 postpaid
        // upsell: 155500.
        assertEquals(listOf(47500.0, 155500.0), listOf(standIn.balance, vm.state.cartItems.single().harga))
        // Paying removed the bill, so a fresh inquiry for the same customer finds nothing.
        assertEquals("Tagihan tidak ditemukan", assertFailsWith<PpobException> { client().inquiry("PLNPOSTPAID", "530000000001", "R2") }.message)
    }

    @Test
    fun postpaidListByIncludeAndExcludeTypes() = runBlocking {
        // The postpaid list must be in the database before loadPostpaidProducts can filter it.
        client().refreshPostpaidPriceList(DatabaseHelper.database)
        val vm = PenjualanViewModel(switcher, sm)
        var inc = emptyList<String>(); var exc = emptyList<String>()
        // Matching ignores case: "pdam" selects PDAMKOTA, and excluding pln, bpjs and pdam leaves
        // only TELKOMPSTN.
        vm.loadPostpaidProducts("include", listOf("BPJS", "pdam")) { l -> inc = l.map { it.code } }
        vm.loadPostpaidProducts("exclude", listOf("pln", "bpjs", "pdam")) { l -> exc = l.map { it.code } }
        assertEquals(listOf(listOf("BPJS", "PDAMKOTA"), listOf("TELKOMPSTN")), listOf(inc, exc))
    }
}
