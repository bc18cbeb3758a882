package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.DatabaseHelper

/**
 * The repositories the screens call, for one server address and operation mode. Every screen reads
 * and writes the local database; the mode decides whether the sync talks to a server.
 */
class RepositorySwitcher(
    val httpClient: HttpClient,
    val baseUrl: String,
    val rootUrl: String,
    private val db: AppDatabase = DatabaseHelper.database
) {
    private var currentMode = OperationMode.CLOUD_VPS
    val mode: OperationMode get() = currentMode

    fun setMode(mode: OperationMode) {
        currentMode = mode
    }

    val syncRepository = SyncRepository(db, httpClient, baseUrl) { currentMode }
    val onlineUserRepository = OnlineUserRepository(db, httpClient, baseUrl) { currentMode }
    val boundedDeviceRepository = BoundedDeviceRepository(db)
    val remoteAuthRepository = RemoteAuthRepository(httpClient, baseUrl)
    val customerRepository = CustomerRepository(db)
    val supplierRepository = SupplierRepository(db)
    val edcRepository = EDCRepository(db)
    val biayaRepository = BiayaRepository(db)
    val hakAksesRepository = HakAksesRepository(db)
    val barangRepository = BarangRepository(db)
    val jenisRepository = JenisRepository(db)
    val lokasiRepository = LokasiRepository(db)
    val authRepository = AuthRepository(httpClient, rootUrl)
    val userRepository = UserRepository(db, syncRepository)
    val jualRepository = JualRepository(db)
    val beliRepository = BeliRepository(db, syncRepository)
    val returJualRepository = ReturJualRepository(db)
    val returBeliRepository = ReturBeliRepository(db)
    val biayaOperasionalRepository = BiayaOperasionalRepository(db)
    val hutangRepository = HutangRepository(db)
    val piutangRepository = PiutangRepository(db)
    val stockOpnameRepository = StockOpnameRepository(db)
    private val dailyUserRepository = DailyUserRepository(db)

    /** Rekap Kasir, Hitung Kas and the dashboard. */
    fun getDailyUserRepository(): DailyUserRepository = dailyUserRepository

    /** Local writes plus the sync: the view models call syncAll() on it after saving. */
    fun getHybridRepository(): SyncRepository = syncRepository
}
