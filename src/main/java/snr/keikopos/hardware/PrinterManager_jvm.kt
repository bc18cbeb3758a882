/*
 * Supplies the printer manager, building a new DesktopPrinterManager on every call.
 */
package snr.keikopos.hardware

fun getPrinterManager(): PrinterManager = DesktopPrinterManager()
