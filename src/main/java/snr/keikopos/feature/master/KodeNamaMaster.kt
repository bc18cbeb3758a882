package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ToastLevel

/**
 * Form state and actions of a master of code and name (Jenis, Lokasi). A new code must keep the
 * row count within [withinLimit], else the upgrade message shows and nothing is saved.
 */
class KodeNamaMaster(
    private val scope: CoroutineScope,
    private val load: suspend () -> List<Pair<String, String?>>,
    private val save: suspend (kode: String, nama: String) -> Unit,
    private val delete: suspend (kode: String) -> Unit,
    private val afterSave: suspend () -> Unit,
    private val afterDelete: suspend () -> Unit,
    private val showDeleteError: suspend (SnackbarHostState, Exception) -> Unit,
    private val withinLimit: (newCount: Int) -> Boolean = { true }
) {
    val kode = mutableStateOf("")
    val nama = mutableStateOf("")
    val rows = mutableStateOf<List<Pair<String, String?>>>(emptyList())
    val snackbarHostState = SnackbarHostState()
    val toastLevel = mutableStateOf(ToastLevel.Info)

    private fun notify(message: String, level: ToastLevel) {
        toastLevel.value = level
        scope.launch { snackbarHostState.showSnackbar(message) }
    }

    suspend fun loadData() {
        rows.value = load()
    }

    suspend fun saveData() {
        val k = kode.value.trim()
        if (k.isEmpty()) return notify("Kode tidak boleh kosong!", ToastLevel.Warning)
        val current = load()
        if (current.none { it.first == k } && !withinLimit(current.size + 1)) {
            toastLevel.value = ToastLevel.Warning
            scope.launch { ShowUpgradeSnackbar(snackbarHostState)(this) }
            return
        }
        try {
            save(k, nama.value.trim())
            notify("Data berhasil disimpan", ToastLevel.Success)
            kode.value = ""
            nama.value = ""
            loadData()
            afterSave()
        } catch (e: Exception) {
            notify("Gagal menyimpan: ${e.message}", ToastLevel.Danger)
        }
    }

    suspend fun deleteData() {
        val k = kode.value.trim()
        if (k.isEmpty()) return notify("Pilih data yang akan dihapus", ToastLevel.Warning)
        try {
            delete(k)
            notify("Data dihapus", ToastLevel.Success)
            kode.value = ""
            nama.value = ""
            loadData()
            afterDelete()
        } catch (e: Exception) {
            toastLevel.value = ToastLevel.Danger
            scope.launch { showDeleteError(snackbarHostState, e) }
        }
    }
}

/** The screen of a [KodeNamaMaster]: Kode and Nama, SIMPAN (or Enter on Nama), HAPUS, the list; Esc closes. */
@Composable
internal fun KodeNamaMasterScreen(
    title: String,
    onClose: () -> Unit,
    create: (CoroutineScope) -> KodeNamaMaster
) {
    val scope = rememberCoroutineScope()
    val m = remember { create(scope) }
    val focusKode = remember { FocusRequester() }
    val refocus: suspend () -> Unit = { if (AppState.isHardwareKeyboardAvailable) focusKode.requestFocus() }

    LaunchedEffect(Unit) {
        m.loadData()
        refocus()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm).onPreviewKeyEvent {
                if (it.type == KeyEventType.KeyDown && it.key == Key.Escape) { onClose(); true } else false
            }
        ) {
            LocalHeaderSection(title = title, subtitle = "Master $title", onClose = onClose)
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CommonCompactOutlinedInput(
                        value = m.kode.value,
                        onValueChange = { m.kode.value = it.uppercase() },
                        label = "Kode",
                        modifier = Modifier.weight(1f).focusRequester(focusKode)
                    )
                    CommonCompactOutlinedInput(
                        value = m.nama.value,
                        onValueChange = { m.nama.value = it },
                        label = "Nama",
                        modifier = Modifier.weight(2f).onPreviewKeyEvent {
                            if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) {
                                scope.launch { m.saveData(); refocus() }
                                true
                            } else false
                        }
                    )
                    CommonCompactOutlinedButton(
                        text = "HAPUS",
                        onClick = { scope.launch { m.deleteData(); refocus() } },
                        leadingIcon = Icons.Default.Delete,
                        errorColor = MaterialTheme.colorScheme.error
                    )
                    CommonCompactButton(
                        text = "SIMPAN",
                        onClick = { scope.launch { m.saveData(); refocus() } },
                        leadingIcon = Icons.Default.Save
                    )
                }
            }
            LazyColumn(modifier = Modifier.weight(1f).padding(top = CommonUiDimens.spacingXs)) {
                items(m.rows.value, key = { it.first }) { (kode, nama) ->
                    // A click puts the row into the form for editing or deleting.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { m.kode.value = kode; m.nama.value = nama.orEmpty() }
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                    ) {
                        Text(kode, modifier = Modifier.width(120.dp), style = MaterialTheme.typography.bodyMedium)
                        Text(nama.orEmpty(), style = MaterialTheme.typography.bodyMedium)
                    }
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                }
            }
            CommonCompactOutlinedButton(text = "TUTUP", onClick = onClose, modifier = Modifier.align(Alignment.End).width(120.dp))
        }
        SnackbarHost(
            hostState = m.snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)
        ) { snackbarContent(m.toastLevel, it) }
    }
}
