/*
 * Builds the supplier master screen: supplierEditor binds a MasterEditor to the supplier
 * repository, and SupplierScreen passes that editor to MasterCrudLayout together with a four-field
 * form. The SIMPAN button and Done on the Telepon field both reach the same toast-wrapped save,
 * because saveSupplierOnSimpan and saveSupplierOnEnter only call the function they are given.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.SupplierRepository

/**
 * A blank form has empty kode and nama, load keeps only the first emission of the supplier flow,
 * and remove deletes by kode alone.
 */
fun supplierEditor(repo: SupplierRepository, afterChange: suspend (suspend () -> Unit) -> Unit) = MasterEditor(
    empty = SupplierModel("", ""),
    load = { repo.getSupplierFlow().first() },
    store = { repo.saveSupplier(it) },
    remove = { repo.deleteSupplier(it.kode) },
    check = { checkKodeNama(it.kode, it.nama) },
    afterChange = afterChange
)

@Composable
fun SupplierScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val toast = remember { MasterToast(scope) }
    // Remembered without keys, so the editor and its form survive recomposition; after a change,
    // the editor's reload runs inside runThenTriggerMasterSync.
    val editor = remember {
        supplierEditor(RepositoryHelper.getSwitcher().supplierRepository) { reload -> runThenTriggerMasterSync { reload() } }
    }
    val saveSupplier: suspend () -> Unit = { toast.run("Supplier tersimpan") { editor.save() } }
    val deleteSupplier: suspend () -> Unit = { toast.run("Supplier dihapus") { editor.delete(); null } }

    // The subtitle joins only the non-null values of alamat and tlp: with only tlp set it is just
    // the phone number, and with both null it is empty.
    MasterCrudLayout(
        title = "Supplier",
        editor = editor,
        toast = toast,
        itemKey = { it.kode },
        itemTitle = { "${it.kode} - ${it.nama}" },
        itemSubtitle = { listOfNotNull(it.alamat, it.tlp).joinToString(" · ") },
        onBack = onBack,
        onSave = { scope.launch { saveSupplierOnSimpan(saveSupplier) } },
        onDelete = { scope.launch { deleteSupplierOnHapus(deleteSupplier) } }
    ) {
        val s = editor.form
        val field = Modifier.fillMaxWidth()
        // Kode cannot be changed while editor.isEditing is true. Each field writes back a copy of
        // the form with one property replaced, and a null alamat or tlp shows as empty text.
        CommonCompactOutlinedInput(s.kode, { editor.form = s.copy(kode = it) }, "Kode", field, readOnly = editor.isEditing)
        CommonCompactOutlinedInput(s.nama, { editor.form = s.copy(nama = it) }, "Nama", field)
        CommonCompactOutlinedInput(s.alamat ?: "", { editor.form = s.copy(alamat = it) }, "Alamat", field)
        // Enter on the last field saves, like SIMPAN.
        CommonCompactOutlinedInput(
            s.tlp ?: "", { editor.form = s.copy(tlp = it) }, "Telepon", field,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { scope.launch { saveSupplierOnEnter(saveSupplier) } })
        )
    }
}
