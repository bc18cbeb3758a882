package snr.keikopos.feature.master

import androidx.compose.ui.focus.FocusRequester
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.LokasiRepository
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class BarangTest {
    private val db = AppDatabase(Files.createTempFile("master", ".db").toString())
    private val repo = BarangRepository(db)
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val vm = BarangViewModel(repo, scope)

    @BeforeTest
    fun smallStandAlone() {
        SessionManager.getInstance().operationMode = "STAND_ALONE"
        SessionManager.getInstance().muType = "small"
    }

    @AfterTest
    fun stop() = scope.cancel()

    /** Enter on Kode. */
    private suspend fun enterKode(kode: String) {
        vm.barang.value = BarangModel(kode = kode)
        CheckBarangThenFocus(vm::getNum, vm::checkBarang, FocusRequester(), vm.barang)(scope)
    }

    private fun message() = vm.snackbarHostState.currentSnackbarData?.visuals?.message

    @Test
    fun itemIsAddedLoadedEditedAndDeleted() = runBlocking {
        enterKode("")
        assertEquals("000001", vm.barang.value.kode)
        vm.barang.value = vm.barang.value.copy(nama = "Gula", satuan = "Pcs", harga = 16500.0)
        vm.saveBarang()
        enterKode("000001")
        assertEquals(BarangModel("000001", "Gula", satuan = "Pcs", harga = 16500.0), vm.barang.value.copy(lastModifiedDate = null, multiPrices = null))
        vm.barang.value = vm.barang.value.copy(nama = "Gula Pasir")
        vm.saveBarang()
        assertEquals(listOf("Gula Pasir"), vm.barangList.value.map { it.nama })
        enterKode("")
        assertEquals("000002", vm.barang.value.kode)
        enterKode("000001")
        vm.deleteBarang()
        assertNull(repo.getBarangByKode("000001"))
        assertEquals(emptyList(), vm.barangList.value)
        assertEquals("000002", repo.getNextKode())
    }

    @Test
    fun item1001IsRefusedOnSmallPlanButEditsPass() = runBlocking {
        db.execute(
            "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 1000) " +
                "INSERT INTO barang (kode, nama) SELECT printf('X%04d', i), 'x' FROM n"
        )
        vm.barang.value = BarangModel("B1001", "Baru")
        vm.saveBarang()
        assertNull(repo.getBarangByKode("B1001"))
        assertTrue(message()!!.contains("upgrade"))
        vm.barang.value = BarangModel("X0001", "Ganti")
        vm.saveBarang()
        assertEquals("Ganti", repo.getBarangByKode("X0001")?.nama)
        assertEquals(1000, repo.countBarang())
    }

    @Test
    fun multiPriceRowsAreKeyedByCodeAndUnit() = runBlocking {
        val dus = calculatePrices(BarangMultiPriceModel("B1Dus", "Dus", "B1", qty = 12.0, harga = 1500.0), "Harga")
        assertEquals(18000.0, dus.hargaGab)
        assertEquals(1400.0, calculatePrices(dus.copy(hargaGab = 16800.0), "Harga_Gab").harga)
        val noQty = dus.copy(qty = 0.0, hargaGab = 1.0)
        assertEquals(noQty, calculatePrices(noQty, "Harga_Gab"))

        repo.saveBarang(BarangModel("B1", "Sabun"))
        repo.saveMultiPrice(dus)
        repo.saveMultiPrice(dus.copy(harga = 1400.0))
        assertEquals(listOf(1400.0), repo.getBarangByKode("B1")!!.multiPrices!!.map { it.harga })
        repo.deleteMultiPrice("B1Dus")
        assertEquals(emptyList(), repo.getMultiPriceByBarang("B1"))
    }

    @Test
    fun secondLocationIsRefusedOnSmallPlan() = runBlocking {
        val lokasiRepo = LokasiRepository(db)
        val lokasi = lokasiMaster(lokasiRepo, scope)
        lokasi.kode.value = "G1"
        lokasi.nama.value = "Gudang"
        lokasi.saveData()
        lokasi.kode.value = "G1"
        lokasi.nama.value = "Gudang Utama"
        lokasi.saveData()
        val fresh = lokasiMaster(lokasiRepo, scope)
        fresh.kode.value = "G2"
        fresh.saveData()
        assertEquals(listOf("G1" to "Gudang Utama"), lokasi.rows.value)
        assertEquals(1, lokasiRepo.getLokasiList().size)
        assertTrue(fresh.snackbarHostState.currentSnackbarData!!.visuals.message.contains("upgrade"))
    }
}
