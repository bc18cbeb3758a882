package snr.keikopos.feature.master

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.sections.masterMenuItems
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.EDCModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.BiayaRepository
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.EDCRepository
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.SupplierRepository
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class MasterScreensTest {
    private val db = AppDatabase(Files.createTempFile("master", ".db").toString())
    private val noSync: suspend (suspend () -> Unit) -> Unit = { it() }

    @Test
    fun customerSaveEditDelete() = runBlocking {
        val repo = CustomerRepository(db)
        val editor = customerEditor(repo, noSync)
        editor.form = CustomerModel("C1", "")
        assertEquals("Nama tidak boleh kosong!", editor.save())
        editor.form = CustomerModel("C1", "Budi", tlp = "0812")
        assertNull(editor.save())
        editor.edit(editor.list.single())
        editor.form = editor.form.copy(nama = "Budi S")
        assertNull(editor.save())
        assertEquals(listOf(CustomerModel("C1", "Budi S", null, "0812", 0.0)), editor.list)

        editor.edit(editor.list.single())
        editor.delete()
        assertEquals(emptyList(), editor.list)
        assertNull(repo.getCustomerByKode("C1"))
        // A soft delete, waiting for the sync to carry it.
        assertEquals(listOf(1 to 0), db.query("SELECT isDeleted, sync FROM customer") { it.getInt(1) to it.getInt(2) })
    }

    private suspend fun <T> saveEditDelete(editor: MasterEditor<T>, item: T, edited: T) {
        editor.form = item
        assertNull(editor.save())
        editor.edit(editor.list.single())
        editor.form = edited
        assertNull(editor.save())
        assertEquals(listOf(edited), editor.list)
        editor.edit(edited)
        editor.delete()
        assertEquals(emptyList(), editor.list)
    }

    @Test
    fun supplierEdcBiayaSaveEditDelete() = runBlocking {
        saveEditDelete(supplierEditor(SupplierRepository(db), noSync), SupplierModel("S1", "PT A"), SupplierModel("S1", "PT A", "Jl. B", "021"))
        saveEditDelete(edcEditor(EDCRepository(db), noSync), EDCModel("E1", "BCA"), EDCModel("E1", "BRI"))
        saveEditDelete(biayaEditor(BiayaRepository(db), noSync), BiayaModel("B1", "Listrik"), BiayaModel("B1", "Air"))
    }

    @Test
    fun hakAksesChangeIsWhatHasPermissionReads() = runBlocking {
        val session = SessionManager.getInstance()
        session.level = "Kasir"
        val repo = HakAksesRepository(db)
        val editor = hakAksesEditor(repo, session, noSync)
        editor.form = HakAksesEntity("", "Kasir", "[]").withPermission("Penjualan", true).withPermission("Setting", true)
        assertNull(editor.save())
        editor.edit(editor.list.single())
        editor.form = editor.form.withPermission("Setting", false)
        assertNull(editor.save())

        val kasir = repo.getAllHakAkses().single()
        assertTrue(hasPermission(kasir, "Penjualan"))
        assertFalse(hasPermission(kasir, "Setting"))
        assertEquals(kasir, session.currentHakAkses)
        session.level = null
    }

    @Test
    fun perusahaanSaveReachesTheSessionStoreFields() = runBlocking {
        val session = SessionManager.getInstance()
        val main = DatabaseHelper.database
        main.perusahaanDao().deleteAll()
        session.muEmail = "toko@contoh.id"
        val form = loadPerusahaanForm(session)
        assertEquals("Nama perusahaan tidak boleh kosong!", savePerusahaanForm(session, form))
        assertNull(savePerusahaanForm(session, form.copy(naPer = "Toko")))
        main.execute("UPDATE perusahaan SET sync = 1")

        val edited = loadPerusahaanForm(session).copy(naPer = "Toko Maju", alamat = "Jl. Mawar 1", tlp = "0211", npwp = "01.234")
        assertNull(savePerusahaanForm(session, edited))
        assertEquals(listOf("Toko Maju", "Jl. Mawar 1", "0211", "01.234"), listOf(session.storeName, session.storeAddress, session.storePhone, session.storeNpwp))
        assertEquals(edited, loadPerusahaanForm(session))
        assertEquals(listOf(0), main.query("SELECT sync FROM perusahaan") { it.getInt(1) })
    }

    @Test
    fun sectionShowsOnlyTheAllowedCards() {
        val hak = HakAksesEntity("1", "Kasir", """["Customer","Akses","Penjualan"]""")
        assertEquals(listOf("Customer", "Hak Akses"), masterMenuItems(hak).map { it.title })
        assertEquals(emptyList(), masterMenuItems(null))
    }
}
