/*
 * Runs the project's server module on a free loopback port over a temporary SQLite file and syncs
 * separate AppDatabase terminals through it with RepositorySwitcher. Terminals share rows only
 * through the server, so each scenario writes to one database, runs syncAll on the sender and then
 * the receiver, and reads the other database. Some tests use the global DatabaseHelper database
 * and the SessionManager singleton, so they clear or restore that shared state.
 */
package snr.keikopos.shared

import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.Tables
import snr.keikopos.models.BoundedDeviceModel
import snr.keikopos.server.module
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RemoteAuthRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Two terminals in LOCAL_LAN mode syncing through the server module on a local port. */
class SyncTest {
    /**
     * Every database in a test, the server's included, is a separate file in this temporary
     * directory.
     */
    private val dir = Files.createTempDirectory("sync")
    private fun newDb(name: String) = AppDatabase(dir.resolve("$name.db").toString())
    private val serverDb = newDb("server")
    private val port = ServerSocket(0).use { it.localPort }
    private val server = embeddedServer(Netty, port = port, host = "127.0.0.1") { module { serverDb } }.start(wait = false)
    private val root = "http://127.0.0.1:$port"

    /**
     * The first URL carries the tenant as a path segment with a percent-encoded @; the mode
     * defaults to LOCAL_LAN.
     */
    private fun terminal(db: AppDatabase, mode: OperationMode = OperationMode.LOCAL_LAN) =
        RepositorySwitcher(RepositoryHelper.defaultHttpClient, "$root/toko%40contoh.id", root, db).also { it.setMode(mode) }

    /**
     * Only rows not soft-deleted are listed, ordered by kode, so a deletion shows up as a missing
     * name.
     */
    private fun names(db: AppDatabase) =
        db.query("SELECT nama FROM barang WHERE isDeleted = 0 ORDER BY kode") { it.getString(1) }

    @AfterTest
    fun stop() = server.stop(100, 500)

    @Test
    fun rowsAndDeletionsTravelBetweenTerminals() = runBlocking {
        val dbA = newDb("a")
        val dbB = newDb("b")
        val a = terminal(dbA)
        val b = terminal(dbB)
        dbA.upsert(Tables.barang, mapOf("kode" to "B001", "nama" to "Gula 1kg"))
        dbA.upsert(Tables.jualHead, mapOf("noTrx" to "K12612170001", "tanggal" to "2026-12-17"))
        // Only the jual_head row counts as an unsynced transaction; the barang row is master data.
        assertEquals(1, a.syncRepository.getAllUnsyncedTransactions().size)

        a.getHybridRepository().syncAll()
        b.getHybridRepository().syncAll()
        assertEquals(listOf("Gula 1kg"), names(dbB))
        assertEquals(0, a.syncRepository.getAllUnsyncedTransactions().size)
        assertEquals(1, dbB.query("SELECT COUNT(*) FROM jual_head") { it.getInt(1) }.single())

        // Soft-deleting with sync = 0 marks the row as changed so the next sync uploads the
        // deletion.
        dbA.upsert(Tables.barang, mapOf("kode" to "B001", "isDeleted" to true, "sync" to 0))
        dbB.upsert(Tables.barang, mapOf("kode" to "B002", "nama" to "Teh", "sync" to 0))
        // Three rounds are needed: A pushes the deletion, B pushes Teh and pulls the deletion,
        // then A pulls Teh.
        a.getHybridRepository().syncAll()
        b.getHybridRepository().syncAll()
        a.getHybridRepository().syncAll()
        assertEquals(listOf("Teh"), names(dbB))
        assertEquals(listOf("Teh"), names(dbA))

        // A forced pull brings every row again.
        val dbC = newDb("c")
        // A forced download into an empty database returns all master rows; names hides the
        // deleted B001, leaving Teh.
        terminal(dbC).syncRepository.forceDownloadAllMasterData()
        assertEquals(listOf("Teh"), names(dbC))
    }

    @Test
    fun anAccountSwitchForgetsTheSyncPositionsSoTheAccountsRowsComeBack() = runBlocking {
        val other = newDb("other-terminal")
        other.upsert(Tables.barang, mapOf("kode" to "A1", "nama" to "Kopi A"))
        terminal(other).getHybridRepository().syncAll()
        // Without this, the pull could start after positions that belong to other servers and skip
        // A1.
        DatabaseHelper.database.execute("DELETE FROM sync_state") // positions of other tests' servers
        val here = terminal(DatabaseHelper.database)
        here.getHybridRepository().syncAll()
        assertTrue("Kopi A" in names(DatabaseHelper.database))
        SessionManager.getInstance().clear() // Ganti Akun Master, then this account again
        here.getHybridRepository().syncAll()
        assertTrue("Kopi A" in names(DatabaseHelper.database))
    }

    @Test
    fun anImmediateSyncRunsAfterTheBackgroundSyncWasStopped() = runBlocking {
        val sm = SessionManager.getInstance()
        sm.operationMode = "LOCAL_LAN"
        // Resetting first makes getSwitcher build a new LOCAL_LAN switcher over this server for
        // BackgroundSyncManager; the finally block puts STAND_ALONE back and resets it again for
        // later tests.
        RepositoryHelper.resetSwitcher()
        RepositoryHelper.getSwitcher(RepositoryHelper.defaultHttpClient, "$root/toko%40contoh.id", root)
        try {
            DatabaseHelper.database.upsert(Tables.barang, mapOf("kode" to "M1", "nama" to "Mie Instan"))
            BackgroundSyncManager.stop()
            // The sync requested after stop() must still reach the server; the loop polls every
            // 100 ms, and withTimeout fails the test after 10 s.
            BackgroundSyncManager.triggerImmediateSync()
            withTimeout(10_000) { while ("Mie Instan" !in names(serverDb)) delay(100) }
        } finally {
            sm.operationMode = "STAND_ALONE"
            RepositoryHelper.resetSwitcher()
        }
    }

    @Test
    fun standAloneSendsNothing() = runBlocking {
        val db = newDb("solo")
        db.upsert(Tables.barang, mapOf("kode" to "S1", "nama" to "Kopi"))
        // In STAND_ALONE mode syncAll uploads nothing, so the server has no rows and the local row
        // keeps sync = 0.
        terminal(db, OperationMode.STAND_ALONE).getHybridRepository().syncAll()
        assertEquals(emptyList(), names(serverDb))
        assertEquals(1, db.query("SELECT COUNT(*) FROM barang WHERE sync = 0") { it.getInt(1) }.single())
    }

    @Test
    fun terminalIdAndConnectionComeFromTheServer() = runBlocking {
        val a = terminal(newDb("dev"))
        // The device binding from one terminal reaches the server, and another terminal then gets
        // T5 by the deviceId stored in SessionManager.
        a.boundedDeviceRepository.upsert(BoundedDeviceModel("BND-dev-7", "dev-7", "T5", "desktop", true, 1L))
        a.getHybridRepository().syncAll()
        SessionManager.getInstance().deviceId = "dev-7"
        assertEquals("T5", terminal(newDb("other")).onlineUserRepository.syncTermIdFromServer())

        assertTrue(RemoteAuthRepository(RepositoryHelper.defaultHttpClient, root).checkConnection())
        // Nothing listens on this freshly freed port, so checkConnection returns false.
        val unused = ServerSocket(0).use { it.localPort }
        assertFalse(RemoteAuthRepository(RepositoryHelper.defaultHttpClient, "http://127.0.0.1:$unused").checkConnection())
    }
}
