/*
 * Builds a sales receipt as one string that mixes text with EscPos control codes: a centered bold
 * store header, transaction info, one block per item, totals and payments, then a centered footer.
 * The column count comes from the paper width, and the local line helper right-aligns each amount
 * against it.
 */
package snr.keikopos.hardware

import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.models.JualDetailModel

/**
 * A sales receipt as ESC/POS text: 32 characters a line on 58 mm paper, 48 on 80 mm. Lines show
 * the quantity and price in the unit sold.
 */
object ReceiptText {
    fun build(
        widthMm: Int, storeName: String, address: String, phone: String, npwp: String, noTrx: String,
        customerNama: String, items: List<JualDetailModel>, subtotal: Double, discAkhir: Double, grandTotal: Double,
        cash: Double, card: Double, kembali: Double, user: String, isReprint: Boolean, dateTimeStr: String
    ): String {
        // Any width other than 80 gets the 32-column layout.
        val w = if (widthMm == 80) 48 else 32
        val sep = "-".repeat(w) + EscPos.LINE_FEED
        // Cuts the label to leave at least one space, pads it, then sets the value at the right
        // margin. Example: w = 32 and a 9-character value give a label cut to 22, padded to 23,
        // then the value, 32 in all.
        fun line(label: String, value: String) = label.take(w - value.length - 1).padEnd(w - value.length) + value + EscPos.LINE_FEED
        val sb = StringBuilder(EscPos.RESET + EscPos.CENTER + EscPos.BOLD_ON + storeName + EscPos.LINE_FEED + EscPos.BOLD_OFF)
        // Blank address or phone lines are dropped, and a blank npwp adds no NPWP line.
        listOf(address, phone, if (npwp.isBlank()) "" else "NPWP: $npwp").filter { it.isNotBlank() }.forEach { sb.append(it + EscPos.LINE_FEED) }
        sb.append(EscPos.LEFT + sep + "NO. TRX: $noTrx" + EscPos.LINE_FEED + "MEMBER : $customerNama" + EscPos.LINE_FEED + sep)
        items.forEach { item ->
            val k = item.konversi ?: 1.0
            sb.append((item.namaBarang ?: "") + EscPos.LINE_FEED)
            // qty and harga are per base unit, so dividing qty and multiplying harga by konversi
            // shows them in the unit sold: qty 24, konversi 12, harga 1,000 print as 2 x 12,000. A
            // null konversi counts as 1.
            sb.append(line("  ${formatDecimal((item.qty ?: 0.0) / k)} ${item.satuan ?: ""} x ${formatCurrency((item.harga ?: 0.0) * k)}", formatCurrency(item.subTotal ?: 0.0)))
            if ((item.subDiscount ?: 0.0) > 0.0) sb.append(line("    Potongan", "(-${formatCurrency(item.subDiscount)})"))
        }
        sb.append(sep + line("SUBTOTAL", formatCurrency(subtotal)))
        if (discAkhir > 0) sb.append(line("DISC AKHIR", "-${formatCurrency(discAkhir)}"))
        sb.append(EscPos.BOLD_ON + line("GRAND TOTAL", formatCurrency(grandTotal)) + EscPos.BOLD_OFF)
        if (cash > 0) sb.append(line("TUNAI", formatCurrency(cash)))
        if (card > 0) sb.append(line("NON TUNAI", formatCurrency(card)))
        // A negative kembali prints KURANG with its absolute value, so a short payment shows the
        // amount still due.
        sb.append(line(if (kembali >= 0) "KEMBALI" else "KURANG", formatCurrency(kotlin.math.abs(kembali))) + sep)
        sb.append(EscPos.CENTER + "$dateTimeStr  $user" + EscPos.LINE_FEED)
        if (isReprint) sb.append("** REPRINT **" + EscPos.LINE_FEED)
        // Alignment goes back to left, and three blank feeds follow the thank-you line.
        sb.append("Terima Kasih Atas Kunjungan Anda" + EscPos.LINE_FEED + EscPos.LEFT + EscPos.LINE_FEED.repeat(3))
        return sb.toString()
    }
}
