/*
 * Counts cash by denomination and saves the result as a setoran. The view model supplies the
 * denominations, the typed count per denomination and the total. This screen only shows them and
 * forwards each edit to onCountChange. Saving calls vm.save(), whose returned string becomes the
 * toast text; a thrown exception becomes a Danger toast instead. isSaving blocks a second save
 * while one is running.
 */
package snr.keikopos.feature.laporan.hitung_kas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.util.BackHandler

/** Hitung Kas: the count per denomination, the total, and saving it as today's setoran. */
@Composable
fun HitungKasScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Created once per composition entry. The daily-user repository and session are taken at that
    // moment, and later changes to the switcher are not picked up by this view model.
    val vm = remember { HitungKasViewModel(repositorySwitcher.getDailyUserRepository(), sessionManager) }
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    var level by remember { mutableStateOf(ToastLevel.Success) }
    var isSaving by remember { mutableStateOf(false) }
    BackHandler(onBack = onBack)

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd), horizontalAlignment = Alignment.CenterHorizontally) {
            LocalHeaderSection("Hitung Kas", "Kasir ${sessionManager.userName ?: ""}", onClose = onBack)
            CommonSurfaceCard(Modifier.widthIn(max = 480.dp).weight(1f)) {
                LazyColumn(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                    items(vm.denominations) { d ->
                        val count = vm.counts[d] ?: ""
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                            Text("Rp ${formatCurrency(d.toDouble())}", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                            CommonCompactOutlinedInput(
                                count, { vm.onCountChange(d, it) }, "Lembar", Modifier.weight(0.8f), textAlign = TextAlign.End,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                            )
                            // Each row's subtotal is the denomination times the typed count. A
                            // blank or non-numeric count counts as 0, so the row shows 0 instead
                            // of failing. For example, 50000 with "3" gives 150000.
                            Text(formatCurrency(d * (count.toLongOrNull() ?: 0L).toDouble()), Modifier.weight(1f), textAlign = TextAlign.End)
                        }
                    }
                }
            }
            Column(Modifier.widthIn(max = 480.dp).padding(top = CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                Row(Modifier.fillMaxWidth()) {
                    Text("TOTAL", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // The total is shown as vm.total gives it and is not summed again here.
                    Text(formatCurrency(vm.total), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                }
                CommonPrimaryButton("Simpan Setoran", isLoading = isSaving, enabled = !isSaving, onClick = {
                    scope.launch {
                        isSaving = true
                        // level is set to Success before save runs, so it stays Success unless
                        // save throws. The try expression yields either save's returned message or
                        // the failure text.
                        val message = try {
                            level = ToastLevel.Success; vm.save()
                        } catch (e: Exception) {
                            level = ToastLevel.Danger; "Gagal menyimpan: ${e.message}"
                        }
                        // isSaving is reset before showSnackbar because showSnackbar suspends
                        // until the toast is dismissed. Otherwise the button would stay loading
                        // that whole time.
                        isSaving = false
                        snackbar.showSnackbar(message)
                    }
                })
            }
        }
        // The toast takes its colour from level as it stands at each recomposition, so a toast
        // shows the level of the most recent save.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, level) }
    }
}
