package snr.keikopos.hardware

import javax.print.DocFlavor
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc

/**
 * Desktop implementation of PrinterManager
 * Supports RAW ESC/POS printing for USB/Windows Printers
 */
class DesktopPrinterManager : PrinterManager {
    
    /**
     * A failure is logged and thrown on, so callers learn when the job did not reach a printer.
     */
    override fun printReceipt(printerName: String, data: String) {
        // 3. Convert String to Bytes (US_ASCII for ESC/POS commands is critical)
        // Karakter > 127 akan di-replace '?' tapi command tidak rusak
        printRaw(printerName, data.toByteArray(Charsets.US_ASCII))
    }

    /** Sends [bytes] as they are, as a RAW job, to the printer named [printerName]. */
    private fun printRaw(printerName: String, bytes: ByteArray) {
        try {
            // 1. Find Printer Service (exact name match)
            val services = PrintServiceLookup.lookupPrintServices(null, null)
            var selectedService: PrintService? = services.find { 
                it.name == printerName
            }
            
            // 2. Fallback: If not found, print to the first available printer
            if (selectedService == null) {
                // A blank, misspelled or removed printer name sends the job to whichever service
                // the lookup lists first.
                selectedService = services.firstOrNull() // Pick first available
            }

            if (selectedService == null) {
                throw Exception("No printer found")
            }

            // 4. Create RAW Document Flavor
            val flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE
            // Null attributes leave job and document settings to the print service's defaults.
            val doc = SimpleDoc(bytes, flavor, null)
            
            // 5. Print (Silent / No Dialog)
            val job = selectedService.createPrintJob()
            job.print(doc, null)
            
            println("Printing RAW to $printerName success")
            
        } catch (e: Exception) {
            println("Failed to print RAW to $printerName: ${e.message}")
            throw e
        }
    }

    override fun printBitmap(printerName: String, bytes: ByteArray) {
        println("Printing on Desktop (Bitmap) to $printerName: ${bytes.size} bytes")
        printRaw(printerName, bytes)
    }
    
    override fun getAvailablePrinters(): List<String> {
        // A lookup failure yields an empty list, not an exception.
        return try {
             val services = PrintServiceLookup.lookupPrintServices(null, null)
             services.map { it.name }
        } catch (e: Exception) { emptyList() }
    }

    override fun searchEscPosPrinters(): List<PrintService> =
        searchLabelSupportedPrinters().filter { it.isDocFlavorSupported(DocFlavor.BYTE_ARRAY.AUTOSENSE) }

    override fun searchLabelSupportedPrinters(): List<PrintService> =
        try { PrintServiceLookup.lookupPrintServices(null, null).toList() } catch (e: Exception) { emptyList() }

    /**
     * The desktop needs no runtime permission, so this is always true and the request does
     * nothing.
     */
    override fun hasPermissions(): Boolean = true
    override fun requestPermissions() {}
}
