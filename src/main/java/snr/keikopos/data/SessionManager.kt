/*
 * Keeps the point-of-sale session and device settings in memory and writes each change back to a
 * key-value settings store. Every public property reads a private field in the companion object,
 * so all instances see the same values. Each setter updates that field and then queues a
 * background save under a fixed key. refreshLocalData reloads the fields from the store and the
 * local database; until it runs, most fields hold hard-coded defaults rather than stored values.
 * The remaining methods replace or upsert company, user and access-level rows, and clear empties
 * those tables and the sync state while nulling the sign-in fields.
 */
package snr.keikopos.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Tables
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.models.UsersModel
import snr.keikopos.services.BaseUrl

/**
 * The constructor is public, so code may build instances besides the one from getInstance; they
 * share the companion cache, but each has its own save queue.
 */
class SessionManager {
    /**
     * Database handle taken once when the instance is built; every DAO call and the raw SQL in
     * clear go through it.
     */
    private val db = DatabaseHelper.database
    /**
     * Settings store behind every getSetting read and every queued save; clearSettings empties it
     * through clearAll.
     */
    private val appSetting = AppSettingService()
    /**
     * Read-only from outside; only refreshLocalData, savePerusahaan and clear change the companion
     * field behind it.
     */
    val currentPerusahaan: PerusahaanEntity?
        get() = _currentPerusahaan
    /**
     * Compose state, so composables reading it recompose when refreshLocalData picks the access
     * row for the stored level or clear resets it. Unlike the other properties it lives on the
     * instance, not in the companion, and no setter saves it to the settings store.
     */
    var currentHakAkses: HakAksesEntity? by mutableStateOf(null)
    /**
     * Pattern shared by the setters below: the cached field changes at once, so a read right after
     * assignment sees the new value even before the queued save reaches the store.
     */
    var id: String?
        get() = _uid
        set(v) {
            _uid = v
            saveAsync("UID", v)
        }

    var userId: String?
        get() = _userId
        set(v) {
            _userId = v
            saveAsync("userId", v)
        }
    var userName: String?    // key: "user_name"
        get() = _userName
        set(v) {
            _userName = v
            saveAsync("user_name", v)
        }
    var level: String?
        get() = _level
        set(v) {
            _level = v
            saveAsync("level", v)
        }
    var muEmail: String?
        get() = _muEmail
        set(v) {
            _muEmail = v
            saveAsync("muEmail", v)
        }
    var muPassword: String?
        get() = _muPassword
        set(v) {
            _muPassword = v
            saveAsync("muPassword", v)
        }
    var muExpired: String?
        get() = _muExpired
        set(v) {
            _muExpired = v
            saveAsync("muExpired", v)
        }
    var muRegistered: String?
        get() = _muRegistered
        set(v) {
            _muRegistered = v
            saveAsync("muRegistered", v)
        }
    var muType: String?
        get() = _muType
        set(v) {
            _muType = v
            saveAsync("muType", v)
        }
    var muNama: String?
        get() = _muNama
        set(v) {
            _muNama = v
            saveAsync("muNama", v)
        }
    /**
     * Booleans are stored as "true" or "false" through toString; refreshLocalData reads this one
     * as true unless the stored text is exactly "false", so a missing key counts as true.
     */
    var isRememberMeMaster: Boolean
        get() = _isRememberMeMaster
        set(v) {
            _isRememberMeMaster = v
            saveAsync("isRememberMeMaster", v.toString())
        }
    var rememberedUserName: String?
        get() = _rememberedUserName
        set(v) {
            _rememberedUserName = v
            saveAsync("rememberedUserName", v)
        }
    var rememberedPassword: String?
        get() = _rememberedPassword
        set(v) {
            _rememberedPassword = v
            saveAsync("rememberedPassword", v)
        }
    /**
     * Read back with == "true", so unlike isRememberMeMaster a missing key counts as false.
     */
    var isRememberMeUser: Boolean
        get() = _isRememberMeUser
        set(v) {
            _isRememberMeUser = v
            saveAsync("isRememberMeUser", v.toString())
        }
    var keikoToken: String?   // key: "keiko_token"
        get() = _keikoToken
        set(v) {
            _keikoToken = v
            saveAsync("keiko_token", v)
        }
    /**
     * Its backing field is Compose state, so screens reading the theme recompose when it is set.
     */
    var themeOption: String
        get() = _themeOption
        set(v) {
            _themeOption = v
            saveAsync("theme_option", v)
        }
    
    var terminalId: String // key: "Terminal_ID"
        get() = _terminalId
        set(v) {
            _terminalId = v
            saveAsync("Terminal_ID", v)
        }
    var lokasi: String         // key: "Lokasi"
        get() = _lokasi
        set(v) {
            _lokasi = v
            saveAsync("Lokasi", v)
        }
    var printerName: String   // key: "PrinterType"
        get() = _printerName
        set(v) {
            _printerName = v
            saveAsync("PrinterType", v)
        }
    var barcodePrinterName: String // key: "BarcodePrinterType"
        get() = _barcodePrinterName
        set(v) {
            _barcodePrinterName = v
            saveAsync("BarcodePrinterType", v)
        }
    var printerWidth: String // key: "printer_width"
        get() = _printerWidth
        set(v) {
            _printerWidth = v
            saveAsync("printer_width", v)
        }
    var barcodePrinterWidth: String // key: "barcode_printer_width"
        get() = _barcodePrinterWidth
        set(v) {
            _barcodePrinterWidth = v
            saveAsync("barcode_printer_width", v)
        }
    var manualPrice: Boolean  // key: "ManualPrice"
        get() = _manualPrice
        set(v) {
            _manualPrice = v
            saveAsync("ManualPrice", v.toString())
        }
    var autoQty: Boolean          // key: "AutoQty"
        get() = _autoQty
        set(v) {
            _autoQty = v
            saveAsync("AutoQty", v.toString())
        }
    var autoDisc: Boolean        // key: "AutoDisc"
        get() = _autoDisc
        set(v) {
            _autoDisc = v
            saveAsync("AutoDisc", v.toString())
        }
    var bukaMalam: Boolean      // key: "BukaMalam"
        get() = _bukaMalam
        set(v) {
            _bukaMalam = v
            saveAsync("BukaMalam", v.toString())
        }
    var printerSupportRaw: Boolean         // key: "PrinterSupportRaw"
        get() = _printerSupportRaw
        set(v) {
            _printerSupportRaw = v
            saveAsync("PrinterSupportRaw", v.toString())
        }
    var printerSupportBitmap: Boolean   // key: "PrinterSupportBitmap"
        get() = _printerSupportBitmap
        set(v) {
            _printerSupportBitmap = v
            saveAsync("PrinterSupportBitmap", v.toString())
        }
    var printerSupportAutocut: Boolean // key: "PrinterSupportAutocut"
        get() = _printerSupportAutocut
        set(value) {
            _printerSupportAutocut = value
            saveAsync("PrinterSupportAutocut", value.toString())
        }
    var supportCashDrawer: Boolean         // key: "support_cash_drawer"
        get() = _supportCashDrawer
        set(v) {
            _supportCashDrawer = v
            saveAsync("support_cash_drawer", v.toString())
        }
    var cashDrawerOpenWithoutPrint: Boolean // key: "cash_drawer_open_without_print"
        get() = _cashDrawerOpenWithoutPrint
        set(v) {
            _cashDrawerOpenWithoutPrint = v
            saveAsync("cash_drawer_open_without_print", v.toString())
        }
    var supportPoleDisplay: Boolean       // key: "support_pole_display"
        get() = _supportPoleDisplay
        set(v) {
            _supportPoleDisplay = v
            saveAsync("support_pole_display", v.toString())
        }
    var poleDisplayComPort: String         // key: "pole_display_com_port"
        get() = _poleDisplayComPort
        set(v) {
            _poleDisplayComPort = v
            saveAsync("pole_display_com_port", v)
        }
    var pointKonversi: Double                   // key: "point_konversi"
        get() = _pointKonversi
        set(v) {
            _pointKonversi = v
            saveAsync("point_konversi", v.toString())
        }

    /**
     * The backing field is Compose state, so a mode change recomposes screens that read it; a
     * missing key gives "CLOUD_VPS".
     */
    var operationMode: String
        get() = _operationMode
        set(value) {
            _operationMode = value
            saveAsync("operation_mode", value)
        }
    var localServerIp: String
        get() = _localServerIp
        set(value) {
            _localServerIp = value
            saveAsync("local_server_ip", value)
        }
    // The server URL is fixed; assigned values are ignored
    var cloudServerUrl: String
        get() = BaseUrl.DEFAULT_URL
        set(_) {}
    /**
     * Compose state as well; a missing key leaves it as an empty string.
     */
    var deviceId: String
        get() = _deviceId
        set(value) {
            _deviceId = value
            saveAsync("device_id", value)
        }

    var isPpobExpanded: Boolean
        get() = _isPpobExpanded
        set(v) {
            _isPpobExpanded = v
            saveAsync("ppob_expanded", v.toString())
        }

    var isCustomerInfoExpanded: Boolean
        get() = _isCustomerInfoExpanded
        set(v) {
            _isCustomerInfoExpanded = v
            saveAsync("customer_info_expanded", v.toString())
        }

    /**
     * Upsell amounts are kept as text, not numbers. With no stored key they fall back to "2000"
     * for most services, "2500" for plnUpsell, "3000" for etollUpsell and "10" for otherUpsell,
     * both at class load and in refreshLocalData.
     */
    var pulsaUpsell: String
        get() = _pulsaUpsell
        set(v) {
            _pulsaUpsell = v
            saveAsync("pulsaUpsell", v)
        }
    var postpaidUpsell: String
        get() = _postpaidUpsell
        set(v) {
            _postpaidUpsell = v
            saveAsync("postpaidUpsell", v)
        }
    var plnUpsell: String
        get() = _plnUpsell
        set(v) {
            _plnUpsell = v
            saveAsync("plnUpsell", v)
        }
    var etollUpsell: String
        get() = _etollUpsell
        set(v) {
            _etollUpsell = v
            saveAsync("etollUpsell", v)
        }
    var dataUpsell: String
        get() = _dataUpsell
        set(v) {
            _dataUpsell = v
            saveAsync("dataUpsell", v)
        }
    var gameUpsell: String
        get() = _gameUpsell
        set(v) {
            _gameUpsell = v
            saveAsync("gameUpsell", v)
        }
    var voucherUpsell: String
        get() = _voucherUpsell
        set(v) {
            _voucherUpsell = v
            saveAsync("voucherUpsell", v)
        }
    var pgnUpsell: String
        get() = _pgnUpsell
        set(v) {
            _pgnUpsell = v
            saveAsync("pgnUpsell", v)
        }
    var emeteraiUpsell: String
        get() = _emeteraiUpsell
        set(v) {
            _emeteraiUpsell = v
            saveAsync("emeteraiUpsell", v)
        }
    var otherUpsell: String
        get() = _otherUpsell
        set(v) {
            _otherUpsell = v
            saveAsync("otherUpsell", v)
        }

    var iakPhone: String?
        get() = _iakPhone
        set(v) {
            _iakPhone = v
            saveAsync("iak_phone", v)
        }
    var iakApiKey: String?
        get() = _iakApiKey
        set(v) {
            _iakApiKey = v
            saveAsync("iak_api_key", v)
        }

    /**
     * The four store fields are also overwritten by savePerusahaan, through these setters, when
     * the saved company's id equals muEmail.
     */
    var storeName: String
        get() = _storeName
        set(v) {
            _storeName = v
            saveAsync("store_name", v)
        }
    var storeAddress: String
        get() = _storeAddress
        set(v) {
            _storeAddress = v
            saveAsync("store_address", v)
        }
    var storePhone: String
        get() = _storePhone
        set(v) {
            _storePhone = v
            saveAsync("store_phone", v)
        }
    var storeNpwp: String
        get() = _storeNpwp
        set(v) {
            _storeNpwp = v
            saveAsync("store_npwp", v)
        }

    /** Address of the PPOB service (read on each call, so a change applies at once). */
    var ppobBaseUrl: String
        get() = getSetting(AppSettingKeys.PPOB_BASE_URL) ?: "http://ppob.example:8090"
        set(v) = appSetting.saveItem(AppSettingKeys.PPOB_BASE_URL, v)

    /**
     * Returns the store's value or null; most callers map null to a default with ?: or a string
     * comparison. ppobBaseUrl above reads through it on every access and saves with
     * appSetting.saveItem on the caller's thread, outside the save queue.
     */
    private fun getSetting(key: String): String? = appSetting.getItem(key)

    // In-memory cache of the session settings
    companion object {
        // Created eagerly when the companion initializes, before the cache fields below get their
        // values; the constructor touches only the database, a new settings service and its own
        // scope, not these fields.
        private val instance = SessionManager()
        fun getInstance(): SessionManager = instance
        // Internal cache variables
        private var _currentPerusahaan: PerusahaanEntity? = null
        private var _userId: String? = null
        private var _userName: String? = null
        private var _level: String? = null
        private var _muId: String? = null
        // Fields built with mutableStateOf are Compose state and read the store once at class
        // load; plain fields start from literals until refreshLocalData replaces them.
        private var _muEmail: String? by mutableStateOf(AppSettingService().getItem("muEmail"))
        private var _uid: String? = null
        private var _muPassword: String? = null
        private var _muExpired: String? = null
        private var _muRegistered: String? = null
        private var _muType: String? = null
        private var _muNama: String? = null
        // Starts true, matching refreshLocalData, which treats only a stored "false" as off.
        private var _isRememberMeMaster: Boolean = true
        private var _rememberedUserName: String? = null
        private var _rememberedPassword: String? = null
        private var _isRememberMeUser: Boolean = false
        private var _keikoToken: String? = null
        private var _themeOption: String by mutableStateOf(AppSettingService().getItem("theme_option") ?: "dark")
        // Same defaults as the fallbacks in refreshLocalData, so a store without these keys keeps
        // "K1" and "TK".
        private var _terminalId: String = "K1"
        private var _lokasi: String = "TK"
        private var _printerName: String = ""
        // Both widths default to "58" here and in refreshLocalData.
        private var _printerWidth: String = "58"
        private var _barcodePrinterName: String = ""
        private var _barcodePrinterWidth: String = "58"
        private var _manualPrice: Boolean = false
        private var _autoQty: Boolean = true
        private var _autoDisc: Boolean = true
        private var _bukaMalam: Boolean = false
        private var _printerSupportRaw: Boolean = true
        private var _printerSupportBitmap: Boolean = false
        private var _printerSupportAutocut: Boolean = true
        private var _operationMode: String by mutableStateOf(AppSettingService().getItem("operation_mode") ?: "CLOUD_VPS")
        private var _localServerIp: String by mutableStateOf(AppSettingService().getItem("local_server_ip") ?: "")
        private var _cloudServerUrl: String by mutableStateOf(AppSettingService().getItem("cloud_server_url") ?: BaseUrl.DEFAULT_URL)
        private var _deviceId: String by mutableStateOf(AppSettingService().getItem("device_id") ?: "")
        // != "false" makes a missing key mean expanded, so panels start open until a "false" has
        // been saved.
        private var _isPpobExpanded: Boolean = AppSettingService().getItem("ppob_expanded") != "false"
        private var _isCustomerInfoExpanded: Boolean = AppSettingService().getItem("customer_info_expanded") != "false"

        private var _pulsaUpsell: String = "2000"
        private var _postpaidUpsell: String = "2000"
        private var _plnUpsell: String = "2500"
        private var _etollUpsell: String = "3000"
        private var _dataUpsell: String = "2000"
        private var _gameUpsell: String = "2000"
        private var _voucherUpsell: String = "2000"
        private var _pgnUpsell: String = "2000"
        private var _emeteraiUpsell: String = "2000"
        private var _otherUpsell: String = "10"

        private var _iakPhone: String? = null
        private var _iakApiKey: String? = null

        private var _storeName: String = ""
        private var _storeAddress: String = ""
        private var _storePhone: String = ""
        private var _storeNpwp: String = ""

        // These flags use == "true", so they stay off unless the store holds exactly "true"; a
        // missing key or any other text means off.
        private var _supportCashDrawer: Boolean = AppSettingService().getItem("support_cash_drawer") == "true"
        private var _cashDrawerOpenWithoutPrint: Boolean = AppSettingService().getItem("cash_drawer_open_without_print") == "true"
        private var _supportPoleDisplay: Boolean = AppSettingService().getItem("support_pole_display") == "true"
        private var _poleDisplayComPort: String = AppSettingService().getItem("pole_display_com_port") ?: ""
        // A missing key or text that is not a number falls back to 0.0 instead of throwing.
        private var _pointKonversi: Double = AppSettingService().getItem("point_konversi")?.toDoubleOrNull() ?: 0.0
    }

    // One save at a time, in the order they were asked for, so the last value set is the one stored.
    private val backgroundScope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    /**
     * Returns before the write happens and reports nothing back to the setter. The value is
     * captured when called, so a later change to the field does not alter what this job writes.
     * The queue belongs to this instance's backgroundScope, so ordering holds only among saves
     * made through the same instance.
     */
    private fun saveAsync(key: String, value: String?) {
        backgroundScope.launch {
            appSetting.saveItem(key, value)
        }
    }

    /** Load semua setting yang perlu diakses cepat ke memory */
    suspend fun refreshLocalData() {
        // Writes the companion fields directly instead of going through the setters, so reloading
        // queues no saves back to the store.
        _userId = getSetting("userId")
        _uid = getSetting("UID")
        _userName = getSetting("user_name")
        
        // Sinkronisasi level user dengan detail akses dari LocalDB
        _level = getSetting("level")
        // With a blank or missing level no lookup is done and currentHakAkses keeps whatever it
        // held. Otherwise find takes the first row whose level matches, or null when none does.
        if (!_level.isNullOrBlank()) {
            val allHakAkses = db.hakAksesDao().getAllHakAkses()
            currentHakAkses = allHakAkses.find { it.level == _level }
        }
        // Takes whatever row perusahaanDao().getPerusahaan returns, without matching it against
        // muEmail as savePerusahaan does.
        _currentPerusahaan = db.perusahaanDao().getPerusahaan()
        
        _muEmail = getSetting("muEmail")
        _muPassword = getSetting("muPassword")
        _muExpired = getSetting("muExpired")
        _muRegistered = getSetting("muRegistered")
        _muType = getSetting("muType")
        _muId = getSetting("muId")
        _muNama = getSetting("muNama")
        // Two parsing rules appear below: != "false" turns a missing key into true (no AutoQty
        // stored gives true), while == "true" turns it into false (no ManualPrice stored gives
        // false).
        _isRememberMeMaster = getSetting("isRememberMeMaster") != "false"
        _rememberedUserName = getSetting("rememberedUserName")
        _rememberedPassword = getSetting("rememberedPassword")
        _isRememberMeUser = getSetting("isRememberMeUser") == "true"
        _keikoToken = getSetting("keiko_token")
        _themeOption = getSetting("theme_option") ?: "default"
        _terminalId = getSetting("Terminal_ID") ?: "K1"
        _lokasi = getSetting("Lokasi") ?: "TK"
        _printerName = getSetting("PrinterType") ?: "None"
        _barcodePrinterName = getSetting("BarcodePrinterType") ?: "None"
        _manualPrice = getSetting("ManualPrice") == "true"
        _autoQty = getSetting("AutoQty") != "false"
        _autoDisc = getSetting("AutoDisc") != "false"
        _bukaMalam = getSetting("BukaMalam") == "true"
        _printerSupportRaw = getSetting("PrinterSupportRaw") != "false"
        _printerSupportBitmap = getSetting("PrinterSupportBitmap") == "true"
        _printerSupportAutocut = getSetting("PrinterSupportAutocut") != "false"

        _pulsaUpsell = getSetting("pulsaUpsell") ?: "2000"
        _postpaidUpsell = getSetting("postpaidUpsell") ?: "2000"
        _plnUpsell = getSetting("plnUpsell") ?: "2500"
        _etollUpsell = getSetting("etollUpsell") ?: "3000"
        _dataUpsell = getSetting("dataUpsell") ?: "2000"
        _gameUpsell = getSetting("gameUpsell") ?: "2000"
        _voucherUpsell = getSetting("voucherUpsell") ?: "2000"
        _pgnUpsell = getSetting("pgnUpsell") ?: "2000"
        _emeteraiUpsell = getSetting("emeteraiUpsell") ?: "2000"
        _otherUpsell = getSetting("otherUpsell") ?: "10"

        _iakPhone = getSetting("iak_phone")
        _iakApiKey = getSetting("iak_api_key")

        _storeName = getSetting("store_name") ?: ""
        _storeAddress = getSetting("store_address") ?: ""
        _storePhone = getSetting("store_phone") ?: ""
        _storeNpwp = getSetting("store_npwp") ?: ""
        _printerWidth = getSetting("printer_width") ?: "58"
        _barcodePrinterWidth = getSetting("barcode_printer_width") ?: "58"

        _isPpobExpanded = getSetting("ppob_expanded") != "false"
        _isCustomerInfoExpanded = getSetting("customer_info_expanded") != "false"

        _supportCashDrawer = getSetting("support_cash_drawer") == "true"
        _cashDrawerOpenWithoutPrint = getSetting("cash_drawer_open_without_print") == "true"
        
        _supportPoleDisplay = getSetting("support_pole_display") == "true"
        _poleDisplayComPort = getSetting("pole_display_com_port") ?: ""
        _pointKonversi = getSetting("point_konversi")?.toDoubleOrNull() ?: 0.0
        
        // These values back Compose state, so composables reading them recompose after a refresh.
        _operationMode = getSetting("operation_mode") ?: "CLOUD_VPS"
        _localServerIp = getSetting("local_server_ip") ?: ""
        _cloudServerUrl = getSetting("cloud_server_url") ?: BaseUrl.DEFAULT_URL
        _deviceId = getSetting("device_id") ?: ""
    }

    /**
     * Deletes every user row before inserting, so the table ends up holding exactly the given
     * list, and an empty list leaves it empty. Rows are upserted one at a time in list order.
     */
    suspend fun replaceUsers(users: List<UsersModel>) {
        db.userDao().deleteAll()
        users.forEach { saveUser(it) }
    }

    /**
     * Same delete-then-insert pattern for companies. Each row passes through savePerusahaan, so
     * the one whose id equals muEmail also rewrites the store fields and the cached company.
     */
    suspend fun replacePerusahaan(perusahaan: List<PerusahaanModel>) {
        db.perusahaanDao().deleteAll()
        perusahaan.forEach { savePerusahaan(it) }
    }
    
    /**
     * Same delete-then-insert pattern for access levels. The cached currentHakAkses is not re-read
     * here, only in refreshLocalData.
     */
    suspend fun replaceHakAkses(hakAkses: List<HakAksesModel>) {
        db.hakAksesDao().deleteAll()
        hakAkses.forEach { saveHakAkses(it) }
    }

    /**
     * A missing ppnVal is stored as 0.0, and poin is always written as 0.0 whatever the model
     * holds.
     */
    suspend fun savePerusahaan(p: PerusahaanModel) {
        val dao = db.perusahaanDao()
        dao.upsert(
            PerusahaanEntity(
                id = p.id,
                naPer = p.naPer,
                npwp = p.npwp,
                deskripsi = p.deskripsi,
                alamat = p.alamat,
                tlp = p.tlp,
                promo = p.promo,
                pkp = p.pkp,
                ppn = p.ppnVal ?: 0.0,
                poin = 0.0,
                resetFaktur = p.resetFaktur
            )
        )
        // Only the company whose id equals the signed-in muEmail updates the store fields. The
        // setters queue saves for them, and a null address, phone or npwp becomes "".
        // _currentPerusahaan is then re-read from the DAO rather than built from p.
        if (p.id == muEmail) {
            storeName = p.naPer
            storeAddress = p.alamat ?: ""
            storePhone = p.tlp ?: ""
            storeNpwp = p.npwp ?: ""
            _currentPerusahaan = dao.getPerusahaan()
        }
    }

    /**
     * Every user row written from a model gets sync = 0, whatever its source.
     */
    suspend fun saveUser(u: UsersModel) {
        db.userDao().upsert(
            UserEntity(
                id = u.id,
                userId = u.userId,
                userName = u.userName,
                password = u.password,
                level = u.level,
                rowVersion = u.rowVersion,
                isDeleted = u.isDeleted,
                sync = 0
            )
        )
    }

    /**
     * Copies the model field for field; upsert replaces any row already stored with the same key.
     */
    suspend fun saveHakAkses(h: HakAksesModel) {
        db.hakAksesDao().upsert(
            HakAksesEntity(
                id = h.id,
                level = h.level,
                permissions = h.permissions,
                rowVersion = h.rowVersion,
                isDeleted = h.isDeleted
            )
        )
    }

    /**
     * Reads the database on each call, unlike currentPerusahaan, which returns the cached row.
     */
    suspend fun getPerusahaan(): PerusahaanEntity? {
        return db.perusahaanDao().getPerusahaan()
    }

    /**
     * refreshLocalData runs after clearAll, so keys clearAll removed fall back to their defaults.
     * With no level stored, currentHakAkses keeps its value, and the company is reloaded from the
     * database, which this method does not touch.
     */
    suspend fun clearSettings() {
        appSetting.clearAll()
        refreshLocalData()
    }

    /**
     * Empties the barangDao, user, company and access tables and the sync state, then nulls the
     * sign-in fields in memory only. The stored settings are not removed, so a later
     * refreshLocalData would bring those values back. Remember-me, device, printer, upsell and
     * store fields are left unchanged.
     */
    suspend fun clear() {
        db.barangDao().deleteAll()
        db.userDao().deleteAll()
        db.perusahaanDao().deleteAll()
        db.hakAksesDao().deleteAll()
        // The next sign-in's account downloads its rows afresh, not from the last account's row versions.
        withContext(Dispatchers.IO) { db.execute("DELETE FROM ${Tables.syncState.name}") }
        _userId = null
        _uid = null
        _userName = null
        _level = null
        _muEmail = null
        _muPassword = null
        _muType = null
        _muNama = null
        _muExpired = null
        _muRegistered = null
        _keikoToken = null
        _currentPerusahaan = null
        // currentHakAkses is Compose state, so resetting it here updates any screen that reads it.
        currentHakAkses = null
    }

    /**
     * True when the company table holds any row, whichever account it came from; clear and an
     * empty replacePerusahaan make it false.
     */
    suspend fun hasTenantBootstrapData(): Boolean =
        db.perusahaanDao().getPerusahaan() != null

    /**
     * Same test as hasTenantBootstrapData: stored company data alone decides the result.
     */
    suspend fun canSkipMasterLogin(): Boolean =
        hasTenantBootstrapData()
}
