/*
 * Draws one result row of the CariBarang list: the name over the code and unit on the left, and
 * the price, optionally with HPP, on the right. The row is highlighted when its index equals
 * selectedIndex, and a click hands the whole v_BarangModel to onItemClick.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.v_BarangModel

/** One row of CariBarang: code, name and unit, the price (and HPP when [showHPP]); a click picks it. */
@Composable
fun CariBarangItem(
    barang: v_BarangModel,
    index: Int,
    onItemClick: (v_BarangModel) -> Unit,
    selectedIndex: Int,
    showHPP: Boolean
) {
    // Only one index can match, so a selectedIndex outside the list, such as -1, highlights no
    // row.
    val selected = index == selectedIndex
    // Modifier order matters here. The outer 2 dp vertical padding leaves a gap between
    // highlighted rows. The background and the click area then cover the same rounded box, and the
    // inner padding spaces the text inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .background(
                if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent,
                RoundedCornerShape(CommonUiDimens.cornerSm)
            )
            .clickable { onItemClick(barang) }
            .padding(horizontal = CommonUiDimens.spacingSm, vertical = CommonUiDimens.spacingXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text column take whatever width the price column leaves.
        Column(modifier = Modifier.weight(1f)) {
            // A null name, unit, harga or hpp shows as empty text or as 0.
            Text(barang.nama.orEmpty(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            Text(
                "${barang.kode} · ${barang.satuan.orEmpty()}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(formatThousandSeparator(barang.harga ?: 0.0), style = MaterialTheme.typography.bodyMedium)
            if (showHPP) {
                Text(
                    "HPP ${formatThousandSeparator(barang.hpp ?: 0.0)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline
                )
            }
        }
    }
}
