/*
 * Builds a MasterEditor for customers and shows it in MasterCrudLayout with Kode, Nama, Alamat and
 * Telepon fields. The editor loads by taking the first value of the repository's customer flow,
 * stores and deletes through CustomerRepository, and checks kode and nama. After each change, its
 * reload step runs inside runThenTriggerMasterSync. Save and delete both go through toast.run with
 * their success texts, and Enter on Telepon saves just as SIMPAN does.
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
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.CustomerRepository

fun customerEditor(repo: CustomerRepository, afterChange: suspend (suspend () -> Unit) -> Unit) = MasterEditor(
    empty = CustomerModel("", ""),
    load = { repo.getCustomerFlow().first() },
    store = { repo.saveCustomer(it) },
    remove = { repo.deleteCustomer(it.kode) },
    check = { checkKodeNama(it.kode, it.nama) },
    afterChange = afterChange
)

@Composable
fun CustomerScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val toast = remember { MasterToast(scope) }
    val editor = remember {
        customerEditor(RepositoryHelper.getSwitcher().customerRepository) { reload -> runThenTriggerMasterSync { reload() } }
    }
    val saveCustomer: suspend () -> Unit = { toast.run("Customer tersimpan") { editor.save() } }
    // The delete block yields null where the save block yields the result of editor.save().
    val deleteCustomer: suspend () -> Unit = { toast.run("Customer dihapus") { editor.delete(); null } }

    MasterCrudLayout(
        title = "Customer",
        editor = editor,
        toast = toast,
        itemKey = { it.kode },
        itemTitle = { "${it.kode} - ${it.nama}" },
        itemSubtitle = { listOfNotNull(it.alamat, it.tlp, "Poin ${formatThousandSeparator(it.point ?: 0.0)}").joinToString(" · ") },
        onBack = onBack,
        onSave = { scope.launch { saveCustomerOnSimpan(saveCustomer) } },
        onDelete = { scope.launch { deleteCustomerOnHapus(deleteCustomer) } }
    ) {
        val c = editor.form
        val field = Modifier.fillMaxWidth()
        // While editor.isEditing, Kode is read-only, so the code of an entry already being edited
        // cannot be changed here.
        CommonCompactOutlinedInput(c.kode, { editor.form = c.copy(kode = it) }, "Kode", field, readOnly = editor.isEditing)
        CommonCompactOutlinedInput(c.nama, { editor.form = c.copy(nama = it) }, "Nama", field)
        // A null alamat or tlp shows as empty text. Any edit stores the typed string, so a field
        // cleared after editing holds "" rather than null.
        CommonCompactOutlinedInput(c.alamat ?: "", { editor.form = c.copy(alamat = it) }, "Alamat", field)
        // Enter on the last field saves, like SIMPAN.
        CommonCompactOutlinedInput(
            c.tlp ?: "", { editor.form = c.copy(tlp = it) }, "Telepon", field,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { scope.launch { saveCustomerOnEnter(saveCustomer) } })
        )
    }
}
