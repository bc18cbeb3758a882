package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.models.EDCModel
import snr.keikopos.shared.repository.EDCRepository

fun edcEditor(repo: EDCRepository, afterChange: suspend (suspend () -> Unit) -> Unit) = MasterEditor(
    empty = EDCModel("", ""),
    load = { repo.getEDCList() },
    store = { repo.saveEDC(it) },
    remove = { repo.deleteEDC(it.kode) },
    check = { checkKodeNama(it.kode, it.nama) },
    afterChange = afterChange
)

@Composable
fun EDCScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val toast = remember { MasterToast(scope) }
    val editor = remember {
        edcEditor(RepositoryHelper.getSwitcher().edcRepository) { reload -> runThenTriggerMasterSync { reload() } }
    }

    MasterCrudLayout(
        title = "EDC",
        editor = editor,
        toast = toast,
        itemKey = { it.kode },
        itemTitle = { it.nama },
        itemSubtitle = { it.kode },
        onBack = onBack,
        onSave = { scope.launch { toast.run("EDC tersimpan") { editor.save() } } },
        onDelete = { scope.launch { toast.run("EDC dihapus") { editor.delete(); null } } }
    ) {
        val e = editor.form
        CommonCompactOutlinedInput(e.kode, { editor.form = e.copy(kode = it) }, "Kode", Modifier.fillMaxWidth(), readOnly = editor.isEditing)
        CommonCompactOutlinedInput(e.nama, { editor.form = e.copy(nama = it) }, "Nama Bank / EDC", Modifier.fillMaxWidth())
    }
}
