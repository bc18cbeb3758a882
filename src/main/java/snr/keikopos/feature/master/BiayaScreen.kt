/*
 * Builds a MasterEditor for biaya entries and shows it in MasterCrudLayout with two fields, Kode
 * and Nama Biaya. biayaEditor connects loading, saving, deleting and the kode and nama check to
 * BiayaRepository. Its afterChange receives the reload step, which BiayaScreen runs before
 * triggerBiayaMasterSync. Saving goes through toast.run, while delete errors go through their own
 * handler.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.shared.repository.BiayaRepository

/**
 * afterChange is given the reload step as an argument, so the caller decides when to reload and
 * what sync follows it.
 */
fun biayaEditor(repo: BiayaRepository, afterChange: suspend (suspend () -> Unit) -> Unit) = MasterEditor(
    empty = BiayaModel("", ""),
    load = { repo.getBiayaList() },
    store = { repo.saveBiaya(it) },
    remove = { repo.deleteBiaya(it.kode) },
    check = { checkKodeNama(it.kode, it.nama) },
    afterChange = afterChange
)

@Composable
fun BiayaScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val toast = remember { MasterToast(scope) }
    val editor = remember {
        biayaEditor(RepositoryHelper.getSwitcher().biayaRepository) { reload -> reload(); triggerBiayaMasterSync() }
    }
    // A failed delete is reported through showDeleteBiayaError on the toast's host rather than a
    // plain toast. The level is set to Danger first so that the message is drawn in that colour.
    val deleteBiaya: suspend () -> Unit = {
        try {
            editor.delete()
            toast.show(ToastLevel.Success, "Biaya dihapus")
        } catch (e: Exception) {
            toast.level = ToastLevel.Danger
            showDeleteBiayaError(toast.host, e)
        }
    }

    MasterCrudLayout(
        title = "Biaya",
        editor = editor,
        toast = toast,
        itemKey = { it.kode },
        itemTitle = { it.nama },
        itemSubtitle = { it.kode },
        onBack = onBack,
        onSave = { scope.launch { toast.run("Biaya tersimpan") { editor.save() } } },
        onDelete = { scope.launch { deleteBiaya() } }
    ) {
        val b = editor.form
        // Kode is read-only while editor.isEditing, so the code of an entry already being edited
        // cannot be changed here.
        CommonCompactOutlinedInput(b.kode, { editor.form = b.copy(kode = it) }, "Kode", Modifier.fillMaxWidth(), readOnly = editor.isEditing)
        CommonCompactOutlinedInput(b.nama, { editor.form = b.copy(nama = it) }, "Nama Biaya", Modifier.fillMaxWidth())
    }
}
