package snr.keikopos.feature.master

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The list and the form of one master screen. A save or delete ends in [afterChange], which gets
 * the list reload to run (the screens pair it with the master sync).
 */
class MasterEditor<T>(
    private val empty: T,
    private val load: suspend () -> List<T>,
    private val store: suspend (T) -> Unit,
    private val remove: suspend (T) -> Unit,
    /** The warning for a form that can't be saved, or null. */
    private val check: (T) -> String?,
    private val afterChange: suspend (reload: suspend () -> Unit) -> Unit
) {
    var list by mutableStateOf(emptyList<T>())
        private set
    var form by mutableStateOf(empty)

    /** True while the form holds a stored row (picked from the list), which can then be deleted. */
    var isEditing by mutableStateOf(false)
        private set

    suspend fun loadData() {
        list = load()
    }

    fun newForm() {
        form = empty
        isEditing = false
    }

    fun edit(item: T) {
        form = item
        isEditing = true
    }

    /** Stores the form and clears it; returns the warning instead when the form can't be saved. */
    suspend fun save(): String? {
        check(form)?.let { return it }
        store(form)
        newForm()
        afterChange { loadData() }
        return null
    }

    suspend fun delete() {
        remove(form)
        newForm()
        afterChange { loadData() }
    }
}

/** The usual check of a master form: code and name must be filled in. */
fun checkKodeNama(kode: String, nama: String): String? = when {
    kode.isBlank() -> "Kode tidak boleh kosong!"
    nama.isBlank() -> "Nama tidak boleh kosong!"
    else -> null
}
