package snr.keikopos.shared

/**
 * Every path the client calls and the server module serves. Tenant routes sit under the tenant
 * segment that BaseUrl.BASE_URL adds (ROOT_URL/<url-encoded email>); [PING] also answers at the root.
 */
object ApiRoutes {
    const val TENANT = "{tenant}"
    const val PING = "ping"
    /** POST: rows not yet synced, answered with their stamped row versions; GET ?since=N: rows changed after N. */
    const val SYNC = "sync/{table}"
    /** GET: the company row whose code (naPer) or id is {code}. */
    const val COMPANY = "company/{code}"
    /** GET: the device binding of {deviceId}. */
    const val DEVICE = "device/{deviceId}"
    /** GET: the store-wide settings of the server machine. */
    const val PENGATURAN = "pengaturan"

    /** POST at the root: master sign-in (LoginMasterRequest -> LoginMasterResponse). */
    const val MASTER_LOGIN = "auth/login"
    /** POST at the root, cloud only: a one-time code for registration or password reset. */
    const val OTP = "auth/otp"
    const val REGISTER = "auth/register"
    const val RESET_PASSWORD = "auth/reset-password"
    /** GET: the tenant's users, company and access sets as models; POST [HAK_AKSES]: one access set. */
    const val USERS = "users"
    const val PERUSAHAAN = "perusahaan"
    const val HAK_AKSES = "hak-akses"
    /** POST, cloud only: the terminal's database file for the cloud migration. */
    const val UPLOAD_DB = "upload-db"

    fun sync(table: String) = "sync/$table"
    fun company(code: String) = "company/$code"
    fun device(deviceId: String) = "device/$deviceId"

    /** Settings shared by every terminal of a store, handed out by [PENGATURAN]. */
    val STORE_SETTING_KEYS = listOf(
        "store_name", "store_address", "store_phone", "store_npwp", "point_konversi",
        "ManualPrice", "AutoQty", "AutoDisc", "BukaMalam",
        "pulsaUpsell", "postpaidUpsell", "plnUpsell", "etollUpsell", "dataUpsell",
        "gameUpsell", "voucherUpsell", "pgnUpsell", "emeteraiUpsell", "otherUpsell"
    )
}
