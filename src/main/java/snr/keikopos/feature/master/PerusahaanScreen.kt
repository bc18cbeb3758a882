package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.services.BackgroundSyncManager

/** The company row as the form edits it; with none stored yet, a new one keyed by the master account. */
suspend fun loadPerusahaanForm(session: SessionManager): PerusahaanModel =
    session.getPerusahaan()?.let {
        PerusahaanModel(it.id, it.naPer ?: "", it.npwp, it.deskripsi, it.alamat, it.tlp, it.promo, it.pkp, it.ppn, it.resetFaktur)
    } ?: PerusahaanModel(session.muEmail ?: "", "")

/** Saves the form through the session (which also updates its store fields); returns the warning instead when the name is blank. */
suspend fun savePerusahaanForm(session: SessionManager, form: PerusahaanModel): String? {
    if (form.naPer.isBlank()) return "Nama perusahaan tidak boleh kosong!"
    session.savePerusahaan(form)
    return null
}

@Composable
fun PerusahaanScreen(onClose: () -> Unit) {
    val session = remember { SessionManager.getInstance() }
    val scope = rememberCoroutineScope()
    val toast = remember { MasterToast(scope) }
    val isWideScreen by AppState.isWideScreenState
    var form by remember { mutableStateOf(PerusahaanModel("", "")) }
    var ppnText by remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        form = loadPerusahaanForm(session)
        ppnText = formatInputNumber(form.ppnVal)
    }

    val savePerusahaan: suspend () -> Unit = {
        toast.run("Data perusahaan tersimpan") {
            savePerusahaanForm(session, form.copy(ppnVal = ppnText.replace(',', '.').toDoubleOrNull()))
                ?: null.also { BackgroundSyncManager.triggerMasterSync() }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().onPreviewKeyEvent {
            if (it.type == KeyEventType.KeyDown && it.key == Key.Escape) { onClose(); true } else false
        }
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            LocalHeaderSection(title = "Perusahaan", subtitle = form.id, onClose = onClose)
            CommonSurfaceCard(
                modifier = Modifier.padding(CommonUiDimens.spacingMd).fillMaxWidth(if (isWideScreen) 0.6f else 1f)
            ) {
                Column(
                    modifier = Modifier.padding(CommonUiDimens.spacingMd).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
                ) {
                    val field = Modifier.fillMaxWidth()
                    CommonCompactOutlinedInput(form.naPer, { form = form.copy(naPer = it) }, "Nama Perusahaan", field)
                    CommonCompactOutlinedInput(form.deskripsi ?: "", { form = form.copy(deskripsi = it) }, "Deskripsi", field)
                    CommonCompactOutlinedInput(form.alamat ?: "", { form = form.copy(alamat = it) }, "Alamat", field)
                    CommonCompactOutlinedInput(form.tlp ?: "", { form = form.copy(tlp = it) }, "Telepon", field)
                    CommonCompactOutlinedInput(form.npwp ?: "", { form = form.copy(npwp = it) }, "NPWP", field)
                    CommonCompactOutlinedInput(form.promo ?: "", { form = form.copy(promo = it) }, "Promo", field)
                    CommonCompactSwitch(form.pkp, { form = form.copy(pkp = it) }, "PKP")
                    CommonCompactOutlinedInput(
                        ppnText, { ppnText = it }, "PPN (%)", field,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                    // Enter on the last field saves, like SIMPAN.
                    CommonCompactOutlinedInput(
                        form.resetFaktur ?: "", { form = form.copy(resetFaktur = it) }, "Reset Faktur", field,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { scope.launch { savePerusahaanOnEnter(savePerusahaan) } })
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                        CommonCompactOutlinedButton(text = "TUTUP", onClick = onClose)
                        CommonCompactButton(
                            text = "SIMPAN", leadingIcon = Icons.Default.Save,
                            onClick = { scope.launch { savePerusahaanOnSimpan(savePerusahaan) } }
                        )
                    }
                }
            }
        }
        SnackbarHost(hostState = toast.host, modifier = Modifier.align(Alignment.BottomCenter)) {
            CustomToastSnackbar(it, toast.level)
        }
    }
}
