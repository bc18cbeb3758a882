package snr.keikopos.data

import com.russhwolf.settings.Settings

/**
 * Key-value store of the app's settings (multiplatform-settings, Java Preferences on the desktop).
 * Every instance reads and writes the same store as App.kt's `settings`.
 */
class AppSettingService(private val store: Settings = Settings()) {

    fun getItem(key: String): String? = store.getStringOrNull(key)

    /** A null value removes the key, so the next read falls back to the caller's default. */
    fun saveItem(key: String, value: String?) {
        if (value == null) store.remove(key) else store.putString(key, value)
    }

    fun clearAll() = store.clear()

    /** The receipt printer chosen in the settings, under SessionManager's key "PrinterType". */
    fun getPrinterName(): String = getItem("PrinterType") ?: ""

    /** The paper width in mm under "printer_width"; 58 when unset. */
    fun getPrinterWidth(): Int = getItem("printer_width")?.toIntOrNull() ?: 58
}
