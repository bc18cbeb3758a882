/*
 * Offers two file-backed print services through the javax.print lookup, which are listed only for
 * a null or byte-array autosense flavor. Each job from either service writes the document's bytes
 * to a new numbered file in the output folder, using a counter that both printers share.
 */
package snr.keikopos.stubs

import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import javax.print.Doc
import javax.print.DocFlavor
import javax.print.DocPrintJob
import javax.print.MultiDocPrintService
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.attribute.Attribute
import javax.print.attribute.AttributeSet
import javax.print.attribute.HashPrintJobAttributeSet
import javax.print.attribute.HashPrintServiceAttributeSet
import javax.print.attribute.PrintRequestAttributeSet
import javax.print.attribute.PrintServiceAttribute
import javax.print.attribute.PrintServiceAttributeSet
import javax.print.attribute.standard.PrinterName
import javax.print.event.PrintJobAttributeListener
import javax.print.event.PrintJobListener
import javax.print.event.PrintServiceAttributeListener

/*
 * STAND-IN for the store's thermal receipt printers (USB / network ESC/POS printers reached through
 * javax.print). Registered as a javax.print PrintServiceLookup in
 * stubs/resources/META-INF/services, so it is there only on the test class path. It offers the
 * printers "POS-58 Stand-in" and "POS-80 Stand-in"; each job's bytes, exactly as a printer would
 * receive them, go to a new file <dir>/<printer>-<n>.bin, where <dir> is the system property
 * keikopos.printer.dir (default <tmp>/keikopos-printer).
 */
class ReceiptPrinterStandIn : PrintServiceLookup() {
    private val services: Array<PrintService> = arrayOf(FilePrinter("POS-58 Stand-in"), FilePrinter("POS-80 Stand-in"))

    override fun getPrintServices(flavor: DocFlavor?, attributes: AttributeSet?): Array<PrintService> =
        if (flavor == null || flavor == DocFlavor.BYTE_ARRAY.AUTOSENSE) services else emptyArray()

    override fun getPrintServices(): Array<PrintService> = services
    override fun getMultiDocPrintServices(flavors: Array<out DocFlavor>?, attributes: AttributeSet?): Array<MultiDocPrintService> = emptyArray()
    override fun getDefaultPrintService(): PrintService? = null

    companion object {
        /** The folder the jobs are written to. */
        fun outputDir(): File = File(System.getProperty("keikopos.printer.dir") ?: File(System.getProperty("java.io.tmpdir"), "keikopos-printer").path)
        private val jobNumber = AtomicInteger()
    }

    private class FilePrinter(private val printerName: String) : PrintService {
        override fun getName() = printerName
        override fun createPrintJob(): DocPrintJob = Job(this)
        override fun getSupportedDocFlavors() = arrayOf(DocFlavor.BYTE_ARRAY.AUTOSENSE)
        override fun isDocFlavorSupported(flavor: DocFlavor?) = flavor == DocFlavor.BYTE_ARRAY.AUTOSENSE
        override fun getAttributes(): PrintServiceAttributeSet = HashPrintServiceAttributeSet(PrinterName(printerName, null))
        override fun <T : PrintServiceAttribute?> getAttribute(category: Class<T>?): T? = null
        override fun getSupportedAttributeCategories(): Array<Class<*>> = emptyArray()
        override fun isAttributeCategorySupported(category: Class<out Attribute>?) = false
        override fun getDefaultAttributeValue(category: Class<out Attribute>?): Any? = null
        override fun getSupportedAttributeValues(category: Class<out Attribute>?, flavor: DocFlavor?, attributes: AttributeSet?): Any? = null
        override fun isAttributeValueSupported(attrval: Attribute?, flavor: DocFlavor?, attributes: AttributeSet?) = false
        override fun getUnsupportedAttributes(flavor: DocFlavor?, attributes: AttributeSet?): AttributeSet? = null
        override fun getServiceUIFactory() = null
        override fun addPrintServiceAttributeListener(listener: PrintServiceAttributeListener?) {}
        override fun removePrintServiceAttributeListener(listener: PrintServiceAttributeListener?) {}
        override fun toString() = printerName
    }

    private class Job(private val printer: FilePrinter) : DocPrintJob {
        override fun getPrintService(): PrintService = printer
        override fun getAttributes() = HashPrintJobAttributeSet()
        override fun addPrintJobListener(listener: PrintJobListener?) {}
        override fun removePrintJobListener(listener: PrintJobListener?) {}
        override fun addPrintJobAttributeListener(listener: PrintJobAttributeListener?, attributes: javax.print.attribute.PrintJobAttributeSet?) {}
        override fun removePrintJobAttributeListener(listener: PrintJobAttributeListener?) {}

        /**
         * Request attributes are ignored and no listener is ever told about the job. The bytes are
         * written to a file exactly as given, and no device is involved.
         */
        override fun print(doc: Doc, attributes: PrintRequestAttributeSet?) {
            val bytes = doc.printData as? ByteArray ?: doc.streamForBytes.readBytes()
            val dir = outputDir().apply { mkdirs() }
            // The number skips files left by an earlier run, so each job gets a new file.
            generateSequence { File(dir, "${printer.name.replace(' ', '_')}-${jobNumber.incrementAndGet()}.bin") }
                .first { !it.exists() }.writeBytes(bytes)
        }
    }
}
