/*
 * Defines the string keys under which application settings are saved and looked up, grouped by
 * topic, so every reader and writer of a setting uses the same spelling. Each constant is a
 * compile-time value inlined where it is used. Changing a value means entries saved under the old
 * string are no longer found.
 */
package snr.keikopos.data

/**
 * AppSettings keys
 */
object AppSettingKeys {
    
    // User Info
    const val UID = "UID"
    /**
     * Key values mix camelCase, snake_case and capitalized styles, and lookups match the exact
     * string, so each value must stay as written.
     */
    const val USER_ID = "userId"
    const val USER_NAME = "user_name"
    const val LEVEL = "level"
    
    // Multi-User System
    const val MU_EMAIL = "muEmail"
    const val MU_PASSWORD = "muPassword"
    const val MU_REGISTERED = "muRegistered"
    const val MU_EXPIRED = "muExpired"
    const val MU_TYPE = "muType"
    const val MU_ID = "muId"
    const val MU_NAMA = "muNama"
    const val NAPER = "naPer"
    
    // Remember Me
    const val IS_REMEMBER_ME_MASTER = "isRememberMeMaster"
    const val REMEMBERED_USERNAME = "rememberedUserName"
    const val REMEMBERED_PASSWORD = "rememberedPassword"
    /**
     * This key is separate from IS_REMEMBER_ME_MASTER, so the user flag is stored apart from the
     * master flag.
     */
    const val IS_REMEMBER_ME_USER = "isRememberMeUser"
    
    // Auth
    const val KEIKO_TOKEN = "keiko_token"
    
    // UI Settings
    const val THEME_OPTION = "theme_option"
    
    // Terminal & Location
    const val TERMINAL_ID = "Terminal_ID"
    const val LOKASI = "Lokasi"
    
    // Printer
    const val PRINTER_NAME = "PrinterType"
    /**
     * A constant's name need not match its value: PRINTER_NAME reads and writes "PrinterType".
     */
    const val PRINTER_WIDTH = "printer_width"
    /**
     * The barcode printer has its own name and width keys, so its settings never overwrite the
     * receipt printer's.
     */
    const val BARCODE_PRINTER_NAME = "BarcodePrinterType"
    const val BARCODE_PRINTER_WIDTH = "barcode_printer_width"
    
    // Feature flags
    const val MANUAL_PRICE = "ManualPrice"
    const val AUTO_QTY = "AutoQty"
    const val AUTO_DISC = "AutoDisc"
    const val BUKA_MALAM = "BukaMalam"
    const val PRINTER_SUPPORT_RAW = "PrinterSupportRaw"
    const val PRINTER_SUPPORT_BITMAP = "PrinterSupportBitmap"
    const val PRINTER_SUPPORT_AUTOCUT = "PrinterSupportAutocut"
    
    // PPOB Features (Upsell)
    const val PULSA_UPSELL = "pulsaUpsell"
    const val POSTPAID_UPSELL = "postpaidUpsell"
    const val PLN_UPSELL = "plnUpsell"
    const val ETOLL_UPSELL = "etollUpsell"
    const val DATA_UPSELL = "dataUpsell"
    const val GAME_UPSELL = "gameUpsell"
    const val VOUCHER_UPSELL = "voucherUpsell"
    const val PGN_UPSELL = "pgnUpsell"
    const val EMETERAI_UPSELL = "emeteraiUpsell"
    const val OTHER_UPSELL = "otherUpsell"
    
    // IAK API
    const val IAK_PHONE = "iak_phone"
    const val IAK_API_KEY = "iak_api_key"
    const val PPOB_BASE_URL = "ppob_base_url"
    
    // UI State Persistence
    const val PPOB_EXPANDED = "ppob_expanded"
    const val CUSTOMER_INFO_EXPANDED = "customer_info_expanded"
    
    // Setting Toko
    const val STORE_NAME = "store_name"
    const val STORE_ADDRESS = "store_address"
    const val STORE_PHONE = "store_phone"
    const val STORE_NPWP = "store_npwp"
    
    // Operation Mode
    const val OPERATION_MODE = "operation_mode"
    /**
     * Local and cloud server addresses use separate keys, so saving one leaves the other intact.
     */
    const val LOCAL_SERVER_IP = "local_server_ip"
    const val CLOUD_SERVER_URL = "cloud_server_url"
    const val DEVICE_ID = "device_id"
    
    // Hardware Settings
    const val SUPPORT_CASH_DRAWER = "support_cash_drawer"
    /**
     * Opening the drawer without printing has its own key, apart from SUPPORT_CASH_DRAWER.
     */
    const val CASH_DRAWER_OPEN_WITHOUT_PRINT = "cash_drawer_open_without_print"
    const val SUPPORT_POLE_DISPLAY = "support_pole_display"
    const val POLE_DISPLAY_COM_PORT = "pole_display_com_port"
    
    // Loyalty
    const val POINT_KONVERSI = "point_konversi"
}
