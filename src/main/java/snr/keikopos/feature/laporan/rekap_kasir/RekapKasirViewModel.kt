/*
 * Shows a cashier's daily recap for one selected date and prints it as a receipt. Construction
 * sets the date to today and starts a load; each date change starts another. Loads run on a
 * main-thread coroutine and write the result back into the observable state, keeping only the
 * result for the date still selected. Printing reads printer settings, builds an ESC/POS text
 * block from one recap row and reports the outcome through the state's message pair, whose flag is
 * true for failures and false for success.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.global.formatCurrency
import snr.keikopos.hardware.EscPos
import snr.keikopos.hardware.printerManager
import snr.keikopos.models.RSalesDailyUser
import snr.keikopos.shared.repository.DailyUserRepository
import snr.keikopos.shared.repository.RepositorySwitcher

class RekapKasirViewModel(
    private val sessionManager: SessionManager,
    private val repositorySwitcher: RepositorySwitcher
) {
    private val scope = CoroutineScope(Dispatchers.Main)
    private val settingService = AppSettingService()
    
    /**
     * The repository is resolved once, at construction, and this same instance serves every later
     * load.
     */
    private val dailyUserRepository = repositorySwitcher.getDailyUserRepository()

    /**
     * Compose-observable screen state; only this class replaces it, always as a copy of the
     * current value.
     */
    var state by mutableStateOf(RekapKasirState())
        private set

    // Methods
    fun onDateChange(newDate: String) {
        state = state.copy(selectedDate = newDate)
        fetchData()
    }

    /**
     * Kotlin runs initializers in declaration order, so this block runs after scope,
     * settingService, dailyUserRepository and state above it exist, which fetchData needs.
     */
    init {
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        // LocalDate.toString gives the ISO yyyy-MM-dd form, the same string format that
        // onDateChange stores.
        state = state.copy(selectedDate = now.date.toString())
        fetchData()
    }

    fun fetchData() {
        // Captured before launching so the result can later be matched against the date that is
        // selected by then.
        val date = state.selectedDate
        state = state.copy(isLoading = true)
        scope.launch {
            val result = dailyUserRepository.getDailyUsers(date,true)
            // Copying from the current state keeps any change made while loading, such as a new
            // message. A load for a date no longer selected is dropped; the newer load shows its own.
            if (state.selectedDate == date) state = state.copy(isLoading = false, data = result)
        }
    }

    fun clearMessage() {
         state = state.copy(message = null)
    }

    /**
     * Runs entirely on the caller's thread, including the printer call, and prints the currently
     * selected date rather than a date taken from the recap row.
     */
    fun printRekap(rekap: RSalesDailyUser) {
        val printerName = settingService.getPrinterName()
        // With no printer configured, an error message is set and nothing is built or sent.
        if (printerName.isBlank()) {
            state = state.copy(message = "Printer belum disetting" to true)
            return
        }

        val width = settingService.getPrinterWidth()
        // Characters per line: a width of 80 or more gives 42, and anything smaller, such as 58,
        // gives 32.
        val cpl = if (width >= 80) 42 else 32
        
        val sb = StringBuilder()
        sb.append(EscPos.RESET)
        
        // Header
        sb.append(EscPos.CENTER)
        sb.append(EscPos.BOLD_ON).append(sessionManager.storeName).append(EscPos.BOLD_OFF).append("\n")
        sb.append("REKAP KASIR").append("\n")
        sb.append("-".repeat(cpl)).append("\n")
        
        // Body Info
        sb.append(EscPos.LEFT)
        sb.append("id Kasir : ${rekap.userId}").append("\n")
        sb.append("Tanggal  : ${state.selectedDate}").append("\n")
        sb.append("-".repeat(cpl)).append("\n")
        
        // Pads label and value to a full printer line
        fun formatLine(label: String, value: String): String {
            // Labels are cut to cpl minus 10 characters, for example 22 when cpl is 32, leaving
            // room for the value.
            val labelLimited = if (label.length > cpl - 10) label.take(cpl - 10) else label
            // For example, with cpl 32, "MODAL" (5 characters) and a value "100.000" (7
            // characters) give 20 spaces, which right-aligns the value. If the label and value
            // together reach cpl, only one space is used and the line runs past the paper width.
            val spaceCount = cpl - labelLimited.length - value.length
            return if (spaceCount > 0) {
                "$labelLimited${" ".repeat(spaceCount)}$value"
            } else {
                "$labelLimited $value"
            }
        }

        // Modal Section
        sb.append(formatLine("MODAL", formatCurrency(rekap.modal))).append("\n")
        sb.append("-".repeat(cpl)).append("\n")

        
        // Sales
        sb.append(formatLine(" Penjualan", formatCurrency(rekap.jual))).append("\n")
        sb.append(formatLine("  - Tunai", formatCurrency(rekap.jualTunai))).append("\n")
        sb.append(formatLine("  - Non Tunai", formatCurrency(rekap.jualNonTunai))).append("\n")
        sb.append(formatLine("  - Kredit", formatCurrency(rekap.jualKredit))).append("\n")
        sb.append("-".repeat(cpl)).append("\n")
        
        // Cash Flow
        sb.append(formatLine(" (+)TERIMA PIUTANG", formatCurrency(rekap.piutangTunai))).append("\n")
        sb.append(formatLine(" (-)BAYAR HUTANG", formatCurrency(rekap.hutangTunai))).append("\n")
        sb.append(formatLine(" (-)PEMBELIAN", formatCurrency(rekap.beliTunai))).append("\n")
        sb.append(formatLine(" (-)BY OPERASIONAL", formatCurrency(rekap.biayaOperasionalTunai))).append("\n")
        sb.append(formatLine(" (-)RETUR JUAL", formatCurrency(rekap.returJualTunai))).append("\n")
        sb.append(formatLine(" (+)RETUR BELI", formatCurrency(rekap.returBeliTunai))).append("\n")
        
        sb.append("-".repeat(cpl)).append("\n")
        
        // Summary
        sb.append(formatLine("TOTAL KAS", formatCurrency(rekap.tunai))).append("\n")
        sb.append(formatLine("SETORAN", formatCurrency(rekap.setoran))).append("\n")
        sb.append(formatLine("SELISIH", formatCurrency(rekap.selisih))).append("\n")
        sb.append("-".repeat(cpl)).append("\n")
        
        
            // Feeds blank lines so the printed text clears the cutter before the cut command.
            sb.append("\n\n\n\n")
            sb.append(EscPos.CUT)
        
        
        try {
            printerManager.printReceipt(printerName, sb.toString())
            state = state.copy(message ="Berhasil mencetak rekap" to false)
        } catch (e: Exception) {

            // The exception's own message is shown to the user, with the failure flag set.
            state = state.copy(message = "Gagal mencetak: ${e.message}" to true)
        }
    }
}
