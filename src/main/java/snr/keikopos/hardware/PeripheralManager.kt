package snr.keikopos.hardware

import snr.keikopos.data.SessionManager

/**
 * Manager untuk mengatur eksekusi perangkat tambahan (Cash Drawer & Pole Display).
 */
object PeripheralManager {

    /**
     * Membuka laci kasir JIKA fitur diaktifkan di settings dan nominal pembayaran > 0
     */
    fun openCashDrawerIfConfigured(tunai: Double, sessionManager: SessionManager) {
        // Exceptions are logged here and never reach the payment caller.
        try {
            if (!sessionManager.supportCashDrawer) return
            // Only a positive cash amount opens the drawer, so card-only payments leave it shut.
            if (tunai <= 0.0) return
            
            // A blank name returns here. A non-blank unknown name still falls through to the first
            // printer in printReceipt.
            val printerName = sessionManager.printerName.ifBlank { return }

            // Kirim perintah pembuka laci via manager Printer
            // Format ESC/POS: ESC @ lalu ESC p 0x00 0x40 0x40
            val openDrawerCmd = "${EscPos.RESET}${EscPos.DRAWER}"
            // The drawer is pulsed through the receipt printer. Every byte in this command is at
            // most 0x7F, so the US_ASCII conversion keeps it intact.
            getPrinterManager().printReceipt(printerName, openDrawerCmd)
            
        } catch (e: Exception) {
            println("PeripheralManager: gagal membuka drawer: ${e.message}")
        }
    }

    /**
     * Menampilkan Teks ke Pole Display via COM Port.
     * @param sessionManager Diberikan untuk membaca setting "supportPoleDisplay" & "poleDisplayComPort"
     * @param text Konten yang akan dikirim (sudah dialignment bila perlu oleh pemanggil)
     */
    fun showOnPole(sessionManager: SessionManager, text: String) {
        try {
            if (!sessionManager.supportPoleDisplay) return
            // A blank port skips the write silently.
            val comPort = sessionManager.poleDisplayComPort.ifBlank { return }

            writeToPolePort(comPort, text)
            
        } catch (e: Exception) {
            println("PeripheralManager: gagal menulis ke pole display: ${e.message}")
        }
    }
}
