package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangMultiPriceModel

// Header row of column titles; the barcode column is shown on wide screens only.
@Composable
private fun headerRow(isWideScreen: State<Boolean>, ) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text("Satuan", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
        Text("Qty", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium)
        Text("Harga", modifier = Modifier.weight(1.2f), fontWeight = FontWeight.Bold, textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium)
        Text("Harga Gab", modifier = Modifier.weight(1.2f), fontWeight = FontWeight.Bold, textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium)
        // Any row drawn under this header must add or drop its barcode cell on the same flag, or
        // the columns will not line up.
        if (isWideScreen.value) Text("Barcode", modifier = Modifier.weight(1.2f), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
        // The fixed 60dp width keeps the action column out of the weight split, so the weighted
        // columns share only the remaining width.
        Text("Aksi", modifier = Modifier.width(60.dp), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
private fun toastSnackbar(toastLevel: MutableState<ToastLevel>, data: SnackbarData) {
    CustomToastSnackbar(data, toastLevel.value)
}

// Recomputes the dependent price from the field named by source; a zero qty leaves the model unchanged.
private fun calculatePrices(currentModel: BarangMultiPriceModel, source: String): BarangMultiPriceModel {
    // A null qty counts as zero. Returning early on zero also keeps the Harga_Gab branch from
    // dividing by zero.
    val q = currentModel.qty ?: 0.0
    // For example, qty 12 with harga 1500 gives hargaGab 18000, and hargaGab 18000 with qty 12
    // gives harga 1500. A null price counts as zero.
    if (q == 0.0) return currentModel
    return when (source) {
        "Harga" -> currentModel.copy(hargaGab = q * (currentModel.harga ?: 0.0))
        "Harga_Gab" -> currentModel.copy(harga = (currentModel.hargaGab ?: 0.0) / q)
        else -> currentModel
    }
}
