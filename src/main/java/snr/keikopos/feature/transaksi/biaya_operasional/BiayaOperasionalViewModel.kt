/*
 * Holds the expense form and its history in one BiayaOperasionalState, which every method replaces
 * with a copy so Compose recomposes on each write. Startup loads the expense list, then the
 * history, then a fresh transaction number. A save is validated on the caller's thread, then
 * stores the transaction, starts a new one, reloads the history and tries an upload. Filter
 * changes reset the page and reload, and delete or restore goes through a SupervisorGate whose
 * dialog state also lives in the state copy.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.shared.SupervisorGate
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalState.FocusTarget
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

class BiayaOperasionalViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
) {
    // One coroutine at a time, so the state copies of parallel loads do not overwrite each other.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    /**
     * A getter, so each call reads the repository the switcher holds at that moment.
     */
    private val repository get() = repositorySwitcher.biayaOperasionalRepository

    var state by mutableStateOf(BiayaOperasionalState())
        private set

    /** The expense types of master Biaya to pick from. */
    var listBiaya by mutableStateOf<List<BiayaModel>>(emptyList())
        private set

    /**
     * The gate reads and writes authState through these lambdas, so its dialog is part of the same
     * state the screen draws.
     */
    private val gate = SupervisorGate(repositorySwitcher, sessionManager, scope, { state.authState }) { state = state.copy(authState = it) }

    // The new number comes last, so a number in the state means the screen is ready.
    init {
        scope.launch {
            loadInitialData()
            loadHistory()
            newTransaction()
        }
    }

    private suspend fun loadInitialData() {
        // If loading fails the list stays empty, and after that checkKodeBiaya warns for every
        // code.
        listBiaya = runCatching { repositorySwitcher.biayaRepository.getBiayaList() }.getOrDefault(emptyList())
    }

    private suspend fun newTransaction() {
        val noTrx = IdGenerator.generateNextId(TransactionType.BIAYA_OPERASIONAL)
        // Replaces the whole transaction with a model that holds only the new number, clears the
        // selection and puts focus back on the code field.
        state = state.copy(biayaTrx = BiayaOperasionalModel(noTrx), selectedBiaya = null, focusTarget = FocusTarget.KODE_BIAYA)
    }

    suspend fun loadHistory() {
        state = state.copy(isLoading = true)
        try {
            // The range comes from the filter label, today's date and the custom start and end,
            // which only matter for some filters.
            val range = resolveDateRange(
                mapLabelToDateFilter(state.historyDateFilter), LocalDate.parse(DateTimeUtils.getCurrentDate()),
                state.historyStartDate, state.historyEndDate
            )
            // Pages hold 15 rows; the search term and date range also go to getTotal, so the total
            // matches the filtered list.
            val result = repository.getHistory(state.currentPage, 15, state.searchTerm, range.from, range.to)
            val total = repository.getTotal("jumlah", state.searchTerm, range.from, range.to)
            // A null item list shows as empty.
            state = state.copy(historyList = result.items ?: emptyList(), totalPages = result.totalPages, totalSum = total)
        } catch (e: Exception) {
            toast("Gagal memuat riwayat: ${e.message}", ToastLevel.Danger)
        } finally {
            // Runs after an error too, so the refresh button is enabled again.
            state = state.copy(isLoading = false)
        }
    }

    fun refreshHistory() { scope.launch { loadHistory() } }
    /**
     * Showing the history reloads it, and hiding it does not.
     */
    fun toggleHistory() { state = state.copy(showHistory = !state.showHistory); if (state.showHistory) refreshHistory() }
    /**
     * Any filter change can shrink the result, so the page goes back to 1 before reloading.
     */
    fun onSearchTermChange(value: String) { state = state.copy(searchTerm = value, currentPage = 1); refreshHistory() }
    fun onDateFilterChange(filter: String) { state = state.copy(historyDateFilter = filter, currentPage = 1); refreshHistory() }
    /**
     * Dates are stored on every change, but they reload the list only while the filter is Custom.
     */
    fun onStartDateChange(date: String) { state = state.copy(historyStartDate = date, currentPage = 1); if (state.historyDateFilter == "Custom") refreshHistory() }
    fun onEndDateChange(date: String) { state = state.copy(historyEndDate = date, currentPage = 1); if (state.historyDateFilter == "Custom") refreshHistory() }
    /**
     * A requested page beyond the range is clamped, e.g. 7 with 5 pages loads page 5.
     */
    fun onPageChange(page: Int) { state = state.copy(currentPage = page.coerceIn(1, state.totalPages)); refreshHistory() }

    /** Typing a code drops the expense picked before. */
    fun onKodeBiayaChange(value: String) {
        // namaBiaya is cleared too, so a typed code never keeps the name of an earlier pick.
        state = state.copy(biayaTrx = state.biayaTrx.copy(kodeBiaya = value, namaBiaya = null), selectedBiaya = null)
    }

    /** Enter on the code: the expense type of that code, else a warning. */
    fun checkKodeBiaya() {
        val kode = state.biayaTrx.kodeBiaya.trim()
        // Matches the trimmed code without regard to case; if two entries share a code, the first
        // one wins.
        val biaya = listBiaya.firstOrNull { it.kode.equals(kode, ignoreCase = true) }
        if (biaya != null) onBiayaSelected(biaya) else toast("Biaya tidak ditemukan", ToastLevel.Warning)
    }

    fun onBiayaSelected(biaya: BiayaModel) {
        state = state.copy(
            selectedBiaya = biaya, biayaTrx = state.biayaTrx.copy(kodeBiaya = biaya.kode, namaBiaya = biaya.nama),
            focusTarget = FocusTarget.JUMLAH
        )
    }

    /** The amount goes to cash, less what is paid otherwise. */
    fun onJumlahChange(value: Double) {
        val t = state.biayaTrx
        // The non-cash part stays and cash takes the rest, e.g. amount 100000 with non-cash 30000
        // gives cash 70000; with non-cash 150000 cash is 0.
        state = state.copy(biayaTrx = t.copy(jumlah = value, tunai = (value - t.nonTunai).coerceAtLeast(0.0)))
    }

    fun onTunaiChange(value: Double) {
        val t = state.biayaTrx
        // Cash above the amount gives non-cash 0, and the sum check at save then catches the
        // mismatch.
        state = state.copy(biayaTrx = t.copy(tunai = value, nonTunai = (t.jumlah - value).coerceAtLeast(0.0)))
    }

    fun onNonTunaiChange(value: Double) {
        val t = state.biayaTrx
        state = state.copy(biayaTrx = t.copy(nonTunai = value, tunai = (t.jumlah - value).coerceAtLeast(0.0)))
    }

    fun onKeteranganChange(value: String) { state = state.copy(biayaTrx = state.biayaTrx.copy(keterangan = value)) }

    fun saveTransaction() {
        val t = state.biayaTrx
        // Rules are checked in order and only the first failure is reported, with the focus moved
        // to its field.
        val error = when {
            state.selectedBiaya == null -> "Pilih biaya terlebih dahulu" to FocusTarget.KODE_BIAYA
            t.jumlah <= 0 -> "Jumlah harus lebih dari 0" to FocusTarget.JUMLAH
            // Exact equality, e.g. amount 100 with cash 120 and non-cash 0 fails, because 120 is
            // not 100.
            t.tunai + t.nonTunai != t.jumlah -> "Tunai + Non Tunai harus sama dengan Jumlah" to FocusTarget.TUNAI
            else -> null
        }
        if (error != null) {
            toast(error.first, ToastLevel.Warning)
            state = state.copy(focusTarget = error.second)
            return
        }
        // Set on the caller's thread before launching, so the button shows loading at once.
        state = state.copy(isSaving = true)
        scope.launch {
            try {
                // Saves the copy read before launch, stamped with the current date and time and
                // the session's user id.
                repository.saveTransaction(t.copy(tanggal = DateTimeUtils.getCurrentDateTimeString(), idUser = sessionManager.userId))
                toast("Transaksi berhasil disimpan", ToastLevel.Success)
                newTransaction()
                loadHistory()
                // An upload failure is swallowed here; the local save has already succeeded.
                runCatching { repositorySwitcher.getHybridRepository().uploadAllUnsynced() }
            } catch (e: Exception) {
                toast("Gagal menyimpan: ${e.message}", ToastLevel.Danger)
            } finally {
                state = state.copy(isSaving = false)
            }
        }
    }

    /**
     * Delete and restore run only from inside gate.check; setDeleted returns the launched Job.
     */
    fun deleteHistory(item: BiayaOperasionalModel) = gate.check { setDeleted(item.noTrx, true) }
    fun undeleteHistory(item: BiayaOperasionalModel) = gate.check { setDeleted(item.noTrx, false) }

    private fun setDeleted(noTrx: String, deleted: Boolean) = scope.launch {
        try {
            if (deleted) repository.deleteTransaction(noTrx) else repository.undeleteTransaction(noTrx)
            toast(if (deleted) "Transaksi berhasil dihapus" else "Transaksi berhasil dipulihkan", ToastLevel.Success)
            loadHistory()
        } catch (e: Exception) {
            toast("Gagal: ${e.message}", ToastLevel.Danger)
        }
    }

    fun onAuthUserSelected(user: UserEntity) = gate.onUserSelected(user)
    fun onAuthPasswordChange(value: String) = gate.onPasswordChange(value)
    fun closeAuth() = gate.close()
    fun confirmAuth() = gate.confirm()

    /**
     * The message stays in state until consumeToast clears it.
     */
    private fun toast(message: String, level: ToastLevel) { state = state.copy(toastMessage = message, toastLevel = level) }
    fun consumeToast() { state = state.copy(toastMessage = null) }
    fun resetFocus() { state = state.copy(focusTarget = null) }
    fun updateFocusTarget(target: FocusTarget?) { state = state.copy(focusTarget = target) }
}
