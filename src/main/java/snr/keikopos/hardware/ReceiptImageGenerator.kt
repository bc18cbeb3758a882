package snr.keikopos.hardware

import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.models.JualDetailModel

/**
 * Object Utility untuk Generate Struk sebagai Gambar (Bitmap) di Desktop (JVM).
 * Digunakan untuk pencetakan Raster (ESC/POS GS v 0).
 */
object ReceiptImageGenerator {

    /**
     * Height is computed first with the same increments as the drawing below. A row drawn without
     * a matching reservation is clipped off the bottom.
     */
    fun generateRasterData(
        storeName: String,
        address: String,
        phone: String,
        npwp: String,
        noTrx: String,
        customerNama: String,
        cartItems: List<JualDetailModel>,
        subtotal: Double,
        discAkhir: Double,
        grandTotal: Double,
        cash: Double,
        card: Double,
        kembali: Double,
        user: String,
        isReprint: Boolean,
        dateTimeStr: String,
        widthMm: Int
    ): ByteArray {
        // Tentukan lebar gambar berdasarkan ukuran kertas
        // 80mm -> 576px, selain itu (58mm) -> 384px
        val widthPx = if (widthMm == 80) 576 else 384
        
        val font = Font("Monospaced", Font.PLAIN, 20)
        val boldFont = Font("Monospaced", Font.BOLD, 28)
        val smallFont = Font("Monospaced", Font.PLAIN, 16)
        
        // Hitung tinggi total gambar per baris
        val lineSpacing = 30
        // Every y is a text baseline, and glyphs draw above it. The first 40 keeps the store name
        // inside the image.
        var currentY = 0
        
        currentY += 40 // Top padding
        currentY += 40 // Store Name
        if (address.isNotBlank()) currentY += lineSpacing
        if (phone.isNotBlank()) currentY += lineSpacing
        if (npwp.isNotBlank()) currentY += lineSpacing
        currentY += 20 // Separator
        currentY += lineSpacing * 2 // Trx No, Cust
        currentY += 20 // Separator
        
        cartItems.forEach { item ->
            currentY += lineSpacing // Nama Item
            currentY += lineSpacing // Qty x Harga
            // This must keep the same condition as the discount row drawn below, or the height will
            // not match.
            if ((item.subDiscount ?: 0.0) > 0.0) currentY += lineSpacing
        }
        
        currentY += 20 // Separator
        // Six rows cover SUBTOTAL, DISC AKHIR, GRAND TOTAL, TUNAI, NON TUNAI and the
        // KEMBALI/KURANG line. They are reserved even when optional rows are skipped, which only
        // leaves blank space.
        currentY += lineSpacing * 6 // Totals
        currentY += 20 // Separator
        // The three footer rows are date/user, REPRINT and the thank-you line.
        currentY += lineSpacing * 3 // Footer
        currentY += 60 // Bottom padding/cut margin
        
        // The image is 1-bit, so getRGB later returns only pure black or white. The threshold then
        // maps pixels exactly.
        val image = BufferedImage(widthPx, currentY, BufferedImage.TYPE_BYTE_BINARY)
        val g = image.createGraphics()
        
        // Background
        g.color = Color.WHITE
        g.fillRect(0, 0, widthPx, currentY)
        g.color = Color.BLACK
        
        var y = 0 + 40
        
        // Header
        g.font = boldFont
        drawCenteredString(g, storeName, widthPx, y, boldFont)
        y += 40
        
        g.font = font
        if (address.isNotBlank()) {
            drawCenteredString(g, address, widthPx, y, font)
            y += lineSpacing
        }
        if (phone.isNotBlank()) {
            drawCenteredString(g, phone, widthPx, y, font)
            y += lineSpacing
        }
        if (npwp.isNotBlank()) {
            drawCenteredString(g, "NPWP: $npwp", widthPx, y, font)
            y += lineSpacing
        }
        
        // Separator
        g.font = font
        // These counts approximate paper width for 20pt Monospaced. They are not measured against
        // widthPx.
        val sepLen = if (widthMm == 80) 48 else 32 // Approx chars for dash line
        val separatorStr = "-".repeat(sepLen)
        drawLeftString(g, separatorStr, y)
        y += 20
        
        // Meta
        drawLeftString(g, "NO. TRX: $noTrx", y)
        y += lineSpacing
        drawLeftString(g, "MEMBER : $customerNama", y)
        y += lineSpacing
        drawLeftString(g, separatorStr, y)
        y += 20
        
        // Items
        cartItems.forEach { item ->
            // Nama Item
            drawLeftString(g, item.namaBarang ?: "", y)
            y += lineSpacing
            
            // Qty x Harga (Left) .... Subtotal (Right)
            val qtyStr = "${formatDecimal(item.qty ?: 0.0)} ${item.satuan ?: ""}"
            val hargaStr = formatCurrency(item.harga ?: 0.0)
            val subTotalStr = formatCurrency(item.subTotal ?: 0.0)
            
            val line2Text = "  $qtyStr x $hargaStr"
            drawLeftString(g, line2Text, y)
            // The left and right text share a row and can overlap when together they exceed
            // widthPx.
            drawRightString(g, subTotalStr, widthPx, y)
            y += lineSpacing
            
            if ((item.subDiscount ?: 0.0) > 0.0) {
                val dStr = "(-${formatCurrency(item.subDiscount ?: 0.0)})"
                drawLeftString(g, "    Potongan", y)
                drawRightString(g, dStr, widthPx, y)
                y += lineSpacing
            }
        }
        
        drawLeftString(g, separatorStr, y)
        y += 20
        
        // Totals
        drawSummaryLine(g, "SUBTOTAL", formatCurrency(subtotal), widthPx, y)
        y += lineSpacing
        if (discAkhir > 0) {
            drawSummaryLine(g, "DISC AKHIR", "-${formatCurrency(discAkhir)}", widthPx, y)
            y += lineSpacing
        }
        
        // drawRightString measures with g.font, so the bold font must be set before the value is
        // placed.
        g.font = boldFont
        drawSummaryLine(g, "GRAND TOTAL", formatCurrency(grandTotal), widthPx, y)
        g.font = font // back to normal
        y += lineSpacing
        
        if (cash > 0) {
            drawSummaryLine(g, "TUNAI", formatCurrency(cash), widthPx, y)
            y += lineSpacing
        }
        if (card > 0) {
            drawSummaryLine(g, "NON TUNAI", formatCurrency(card), widthPx, y)
            y += lineSpacing
        }
        
        // A negative value means underpayment. For example, -5000 prints "KURANG" with 5000.
        val kembaliLabel = if (kembali >= 0) "KEMBALI" else "KURANG"
        val kembaliValue = formatCurrency(kotlin.math.abs(kembali))
        drawSummaryLine(g, kembaliLabel, kembaliValue, widthPx, y)
        y += lineSpacing
        
        drawLeftString(g, separatorStr, y)
        y += 20
        
        // Footer
        g.font = smallFont
        drawCenteredString(g, "$dateTimeStr  $user", widthPx, y, smallFont)
        y += lineSpacing
        
        if (isReprint) {
            drawCenteredString(g, "** REPRINT **", widthPx, y, smallFont)
            y += lineSpacing
        }
        
        // This is the last row, so y needs no further step.
        drawCenteredString(g, "Terima Kasih Atas Kunjungan Anda", widthPx, y, smallFont)
        
        g.dispose()
        
        // Convert Image to ESC/POS Raster Command (GS v 0)
        return convertImageToEscPos(image)
    }
    
    private fun drawCenteredString(g: Graphics2D, text: String, width: Int, y: Int, font: Font) {
        val fm = g.getFontMetrics(font)
        // Text wider than width gives a negative x and is clipped on both sides.
        val x = (width - fm.stringWidth(text)) / 2
        g.font = font // Ensure font set before drawing
        g.drawString(text, x, y)
    }
    
    private fun drawLeftString(g: Graphics2D, text: String, y: Int) {
        g.drawString(text, 0, y)
    }
    
    private fun drawRightString(g: Graphics2D, text: String, width: Int, y: Int) {
        // This uses the current g.font, unlike drawCenteredString, which sets its own.
        val fm = g.fontMetrics
        val x = width - fm.stringWidth(text)
        g.drawString(text, x, y)
    }

    // Label di kiri, nilai rata kanan pada baris yang sama
    private fun drawSummaryLine(g: Graphics2D, label: String, value: String, width: Int, y: Int) {
        drawLeftString(g, label, y)
        drawRightString(g, value, width, y)
    }

    private fun convertImageToEscPos(image: BufferedImage): ByteArray {
        val width = image.width
        val height = image.height
        
        // ESC/POS Raster format command: GS v 0 m xL xH yL yH d1...dk
        // Each row needs (width + 7) / 8 bytes
        val widthInBytes = (width + 7) / 8
        
        val output = ByteArrayOutputStream()
        
        // Header for Raster Bit Image
        // GS v 0 (0x1D 0x76 0x30)
        output.write(0x1D)
        output.write(0x76)
        output.write(0x30)
        // These are GS v 0 with m=0, 0x1D 0x76 0x30 0x00.
        output.write(0x00) // m = 0 (Normal density)
        
        // xL, xH (Width in bytes)
        output.write(widthInBytes % 256)
        output.write(widthInBytes / 256)
        
        // yL, yH (Height in dots)
        output.write(height % 256)
        output.write(height / 256)
        
        // Data Print
        for (y in 0 until height) {
            for (xByte in 0 until widthInBytes) {
                var byteVal: Int = 0
                for (bit in 0 until 8) {
                    val x = xByte * 8 + bit
                    // Bits past the image width stay 0, which is white. 576 and 384 are multiples
                    // of 8, so no row needs padding.
                    if (x < width) {
                        val color = Color(image.getRGB(x, y))
                        // Simple Gray Threshold
                        val gray = (color.red + color.green + color.blue) / 3
                        // The most significant bit is the leftmost dot, so x=0 sets 0x80.
                        if (gray < 128) {
                            // Black dot
                            byteVal = byteVal or (1 shl (7 - bit))
                        }
                    }
                }
                output.write(byteVal)
            }
        }
        
        return output.toByteArray()
    }
}
