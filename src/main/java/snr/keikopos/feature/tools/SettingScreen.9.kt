package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.ThousandSeparatorTransformation

// The "Penjualan" (sales) settings section: a title, a column of four switches and a
// point-conversion text input, followed by spacing. It uses these members of the class:
//   private fun penjualanSettingsManualPrice(manualPrice: MutableState<Boolean>, it: Boolean): Unit
//   private fun penjualanSettingsAutoQty(autoQty: MutableState<Boolean>, it: Boolean): Unit
//   private fun penjualanSettingsAutoDisc(autoDisc: MutableState<Boolean>, it: Boolean): Unit
//   private fun penjualanSettingsBukaMalam(bukaMalam: MutableState<Boolean>, it: Boolean): Unit
//   private fun penjualanSettingsPointKonversi(pointKonversi: MutableState<String>, it: String): Unit
//   private fun readManualPrice(manualPrice: MutableState<Boolean>): Boolean
//   private fun readAutoQty(autoQty: MutableState<Boolean>): Boolean
//   private fun readAutoDisc(autoDisc: MutableState<Boolean>): Boolean
//   private fun readBukaMalam(bukaMalam: MutableState<Boolean>): Boolean
//   private fun readPointKonversi(pointKonversi: MutableState<String>): String
class SettingScreen : Screen {
    /**
     * The caller owns all five states. This section only reads them through the read* helpers and
     * forwards changes to the penjualanSettings* handlers.
     */
    @Composable
    private fun PenjualanSettings(
        manualPrice: androidx.compose.runtime.MutableState<Boolean>,
        autoQty: androidx.compose.runtime.MutableState<Boolean>,
        autoDisc: androidx.compose.runtime.MutableState<Boolean>,
        bukaMalam: androidx.compose.runtime.MutableState<Boolean>,
        pointKonversi: androidx.compose.runtime.MutableState<String>,
    ) {
        Text(
            text = "Penjualan",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            CommonCompactSwitch(
                checked = readManualPrice(manualPrice),
                onCheckedChange = remember(manualPrice) { { v ->
                    penjualanSettingsManualPrice(
                        manualPrice,
                        v
                    )
                } },
                text = "Izinkan Ubah Harga Jual"
            )
            CommonCompactSwitch(
                checked = readAutoQty(autoQty),
                onCheckedChange = remember(autoQty) { { v -> penjualanSettingsAutoQty(autoQty, v) } },
                text = "Auto Qty"
            )
            CommonCompactSwitch(
                checked = readAutoDisc(autoDisc),
                onCheckedChange = remember(autoDisc) { { v ->
                    penjualanSettingsAutoDisc(
                        autoDisc,
                        v
                    )
                } },
                text = "Auto Discount sesuai data barang"
            )

            CommonCompactSwitch(
                checked = readBukaMalam(bukaMalam),
                onCheckedChange = remember(bukaMalam) { { v ->
                    penjualanSettingsBukaMalam(
                        bukaMalam,
                        v
                    )
                } },
                text = "Buka Sampai Tengah Malam"
            )

            // With the column's 4dp spacing on each side, the input sits 4 + 8 + 4 = 16dp below
            // the last switch.
            Spacer(modifier = Modifier.height(8.dp))
            // KeyboardType.Number only picks the keyboard. Whatever string arrives is handed to
            // penjualanSettingsPointKonversi as is, with no check here.
            CommonCompactOutlinedInput(
                value = readPointKonversi(pointKonversi),
                onValueChange = remember(pointKonversi) { { new ->
                    penjualanSettingsPointKonversi(
                        pointKonversi,
                        new
                    )
                } },
                label = "Konversi Point (Contoh: 10000 = 1 Point)",
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                visualTransformation = ThousandSeparatorTransformation(),
            )
        }
        // Together with the next spacer, this leaves 12 + 16 = 28dp below the section.
        Spacer(modifier = Modifier.height(12.dp))
        Spacer(modifier = Modifier.height(16.dp))
    }
}
