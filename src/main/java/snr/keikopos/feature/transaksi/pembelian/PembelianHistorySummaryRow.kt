/*
 * Draws one label and amount line, with optional bold weight and the error colour for remainder
 * amounts.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.global.formatCurrency

/** One label/amount line under an expanded purchase; [isSisa] shows the amount in the error colour. */
@Composable
fun PembelianHistorySummaryRow(label: String, value: Double, bold: Boolean = false, isSisa: Boolean = false) {
    val weight = if (bold) FontWeight.Bold else FontWeight.Normal
    val color = if (isSisa) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.labelMedium, fontWeight = weight)
        // The colour applies only to the amount; the weight applies to both texts.
        Text(formatCurrency(value), style = MaterialTheme.typography.labelMedium, fontWeight = weight, color = color)
    }
}
