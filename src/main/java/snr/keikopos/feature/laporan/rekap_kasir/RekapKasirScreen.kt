/*
 * Shows the Rekap Kasir report from a RekapKasirViewModel. The screen reads viewModel.state for
 * the selected date, the loading flag, the per-cashier rows and a pending message, and sends date
 * edits, reloads and print requests back to the view model. Each RSalesDailyUser row becomes a
 * card in an adaptive grid, in a fixed order: modal, sales split by payment type, the cash
 * received and paid out, then total cash, setoran and selisih. A pending message is passed to
 * SnackbarMessageEffect, whose callback picks the toast colour and then clears the message on the
 * view model.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.shared.SnackbarMessageEffect
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.RSalesDailyUser
import snr.keikopos.util.BackHandler

/** Rekap Kasir: the date, one card per cashier with the day's figures and a print button. */
@Composable
fun RekapKasirScreen(viewModel: RekapKasirViewModel, onBack: () -> Unit) {
    val state = viewModel.state
    val snackbar = remember { SnackbarHostState() }
    // The toast colour is kept here, outside the state, because the message is cleared from the
    // state as soon as it is picked up, but the host still needs the level when it draws the
    // snackbar.
    var level by remember { mutableStateOf(ToastLevel.Success) }
    BackHandler(onBack = onBack)
    SnackbarMessageEffect(state.message?.first, snackbar) {
        // message pairs the text with an error flag in second. A flag of true gives Danger. A flag
        // of false or null, or no message at all, gives Success.
        level = if (state.message?.second == true) ToastLevel.Danger else ToastLevel.Success
        viewModel.clearMessage()
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            LocalHeaderSection("Rekap Kasir", "Rekap kas per kasir per hari", onClose = onBack)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                // The date is free text that must follow yyyy-MM-dd. Each keystroke goes to
                // onDateChange, while Muat Ulang calls fetchData directly.
                CommonCompactOutlinedInput(state.selectedDate, viewModel::onDateChange, "Tanggal (yyyy-MM-dd)", Modifier.width(200.dp))
                CommonCompactOutlinedButton("Muat Ulang", onClick = viewModel::fetchData, leadingIcon = Icons.Default.Refresh)
                if (state.isLoading) CircularProgressIndicator()
            }
            // The empty-day note appears only once loading has finished, so it does not flash
            // during a fetch. While loading, an empty list shows just the spinner.
            if (!state.isLoading && state.data.isEmpty()) {
                Text("Tidak ada transaksi pada tanggal ini", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Adaptive(320.dp) fits as many columns of at least 320dp as the width allows. For
            // example, an area about 700dp wide gives two columns, each a little wider than 320dp.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(320.dp),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
            ) {
                // Cards are keyed by userId, so each cashier keeps its card across reloads. Lazy
                // grid keys must be unique, so a userId appearing twice in data would fail. Each
                // print lambda captures its own row.
                items(state.data, key = { it.userId }) { rekap -> RekapCard(rekap) { viewModel.printRekap(rekap) } }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, level) }
    }
}

/**
 * Lays out one cashier's figures in a fixed order. No amount is added up here: Total Kas, Setoran
 * and Selisih show exactly what the row holds.
 */
@Composable
private fun RekapCard(rekap: RSalesDailyUser, onPrint: () -> Unit) {
    CommonSurfaceCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            Text("Kasir ${rekap.userId}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            HorizontalDivider()
            Line("Modal", rekap.modal)
            Line("Penjualan", rekap.jual, bold = true)
            Line("  - Tunai", rekap.jualTunai)
            Line("  - Non Tunai", rekap.jualNonTunai)
            Line("  - Kredit", rekap.jualKredit)
            HorizontalDivider()
            Line("(+) Terima Piutang", rekap.piutangTunai)
            Line("(-) Bayar Hutang", rekap.hutangTunai)
            Line("(-) Pembelian", rekap.beliTunai)
            Line("(-) By Operasional", rekap.biayaOperasionalTunai)
            Line("(-) Retur Jual", rekap.returJualTunai)
            Line("(+) Retur Beli", rekap.returBeliTunai)
            HorizontalDivider()
            Line("Total Kas", rekap.tunai, bold = true)
            Line("Setoran", rekap.setoran, bold = true)
            Line("Selisih", rekap.selisih, bold = true)
            CommonCompactButton("Cetak", onClick = onPrint, modifier = Modifier.fillMaxWidth(), icon = Icons.Default.Print)
        }
    }
}

/**
 * The label takes the spare width through weight(1f), which pushes the formatted amount to the
 * right edge. bold applies to both texts.
 */
@Composable
private fun Line(label: String, value: Double, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), fontWeight = if (bold) FontWeight.Bold else null)
        Text(formatCurrency(value), fontWeight = if (bold) FontWeight.Bold else null)
    }
}
