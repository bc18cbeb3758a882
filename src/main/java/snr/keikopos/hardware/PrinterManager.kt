package snr.keikopos.hardware

/**
 * Interface untuk manajemen printer thermal
 */
interface PrinterManager {
    /**
     * Print struk/receipt menggunakan RAW ESC/POS
     * @param printerName Nama printer target
     * @param data String hasil format ESC/POS commands
     */
    fun printReceipt(printerName: String, data: String)
    
    /**
     * Cetak Bitmap sebagai raster print (raw ESC/POS GS v 0)
     * @param printerName Nama printer target
     * @param bytes Byte array gambar yang sudah dikonversi (ESC/POS command + raw bit)
     */
    fun printBitmap(printerName: String, bytes: ByteArray)
    
    /**
     * printReceipt matches these names exactly.
     */
    fun getAvailablePrinters(): List<String>

    /** The printers that take raw ESC/POS bytes (receipt printers). */
    fun searchEscPosPrinters(): List<javax.print.PrintService>

    /** Every printer, label printers included (for barcodes). */
    fun searchLabelSupportedPrinters(): List<javax.print.PrintService>
    
    // Helper API untuk Permission
    fun hasPermissions(): Boolean
    /**
     * This is a no-op on desktop.
     */
    fun requestPermissions()
}

/** The printer manager of this platform, as RekapKasirViewModel reads it. */
val printerManager: PrinterManager get() = getPrinterManager()
