/*
 * Holds the state of a supplier-debt payment and its history, updated from UI callbacks and from
 * coroutines in one scope. Choosing a supplier loads its open invoices, and choosing an invoice or
 * typing an amount runs recompute, which derives the before and after balances. saveTransaction
 * checks the amount against those balances, saves, starts a fresh transaction and reloads the
 * history. History controls store their value, pick a valid page and reload the list when the
 * value affects it. Delete and restore go through the supervisor gate, whose auth state lives in
 * the same state object.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.shared.SupervisorGate
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangState.FocusTarget
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/**
 * A payment to a supplier against one of its open purchase invoices. The supplier's balance is what
 * its open invoices still owe; an invoice's remainder (sisaAkhir of the listed heads) is its sisa
 * less the payments made; tunai is the amount less non-tunai.
 */
class PembayaranHutangViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
) {
    /**
     * The supervisor job keeps one failed child from cancelling the others. With
     * limitedParallelism(1), coroutines in this scope never run at the same time as each other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    /**
     * The getter reads the switcher on every access, so each call uses whichever hutang repository
     * is current.
     */
    private val repository get() = repositorySwitcher.hutangRepository

    /**
     * This is a Compose state, so every assignment of a new copy recomposes the screen; fields are
     * only changed through copy.
     */
    var state by mutableStateOf(PembayaranHutangState())
        private set

    var listSupplier by mutableStateOf<List<SupplierModel>>(emptyList())
        private set

    /**
     * The gate reads and writes the auth part of the state through these two lambdas.
     */
    private val gate = SupervisorGate(repositorySwitcher, sessionManager, scope, { state.authState }) { state = state.copy(authState = it) }

    // The new number comes last, so a number in the state means the screen is ready.
    init {
        // The three steps run one after another in a single coroutine.
        scope.launch {
            loadInitialData()
            loadHistory()
            newTransaction()
        }
    }

    private suspend fun loadInitialData() {
        // A failed load leaves the supplier list empty, so code lookups will find nothing.
        listSupplier = runCatching { repositorySwitcher.supplierRepository.getSupplierFlow().first() }.getOrDefault(emptyList())
    }

    private suspend fun newTransaction() {
        // Each new transaction takes the next HUTANG number and clears the supplier, invoices and
        // balances, then puts focus back on the supplier code.
        val noTrx = IdGenerator.generateNextId(TransactionType.HUTANG)
        state = state.copy(
            hutangTrx = HutangModel(noTrx, ""), selectedSupplier = null, selectedFaktur = null, listFaktur = emptyList(),
            saldoAwal = 0.0, saldoAkhir = 0.0, sisaFakturAwal = 0.0, sisaFakturAkhir = 0.0, focusTarget = FocusTarget.KODE_SUPPLIER
        )
    }

    suspend fun loadHistory() {
        // The finally block clears isLoading again whether the load succeeds or fails.
        state = state.copy(isLoading = true)
        try {
            // The date filter label and the custom start and end dates are resolved against today
            // into a from/to range.
            val range = resolveDateRange(
                mapLabelToDateFilter(state.historyDateFilter), LocalDate.parse(DateTimeUtils.getCurrentDate()),
                state.historyStartDate, state.historyEndDate
            )
            // The history is fetched 15 rows per page. The total uses the same search and range,
            // so the badge matches the filter rather than the page.
            val result = repository.getHistory(state.currentPage, 15, state.searchTerm, range.from, range.to)
            val total = repository.getTotal("jumlah", state.searchTerm, range.from, range.to)
            state = state.copy(historyList = result.items ?: emptyList(), totalPages = result.totalPages, totalSum = total)
        } catch (e: Exception) {
            toast("Gagal memuat riwayat: ${e.message}", ToastLevel.Danger)
        } finally {
            state = state.copy(isLoading = false)
        }
    }

    /**
     * Reloads run in the scope so that UI callbacks return at once.
     */
    fun refreshHistory() { scope.launch { loadHistory() } }
    /**
     * A new search or filter sends the list back to page 1, because the old page may no longer
     * exist.
     */
    fun onSearchTermChange(value: String) { state = state.copy(searchTerm = value, currentPage = 1); refreshHistory() }
    fun onDateFilterChange(filter: String) { state = state.copy(historyDateFilter = filter, currentPage = 1); refreshHistory() }
    /**
     * The start and end dates only change the range under the "Custom" filter, so other filters
     * just store them without reloading.
     */
    fun onStartDateChange(date: String) { state = state.copy(historyStartDate = date, currentPage = 1); if (state.historyDateFilter == "Custom") refreshHistory() }
    fun onEndDateChange(date: String) { state = state.copy(historyEndDate = date, currentPage = 1); if (state.historyDateFilter == "Custom") refreshHistory() }
    /**
     * The requested page is clamped to the range 1 to totalPages; for example, 7 with 5 pages
     * loads page 5.
     */
    fun onPageChange(page: Int) { state = state.copy(currentPage = page.coerceIn(1, state.totalPages)); refreshHistory() }

    fun onKodeSupplierChange(value: String) {
        // Any edit of the code drops the selection. recompute then sees no invoices and no
        // invoice, so every balance becomes 0 less the amount entered.
        state = state.copy(hutangTrx = state.hutangTrx.copy(kodeSupplier = value), selectedSupplier = null, selectedFaktur = null, listFaktur = emptyList())
        recompute()
    }

    /** Enter on the code: the supplier of that code, else a warning. */
    fun checkKodeSupplier() {
        // The match trims the typed code and ignores case, so " ab01" finds supplier AB01.
        val kode = state.hutangTrx.kodeSupplier.trim()
        val supplier = listSupplier.firstOrNull { it.kode.equals(kode, ignoreCase = true) }
        if (supplier != null) onSupplierSelected(supplier) else toast("Supplier tidak ditemukan", ToastLevel.Warning)
    }

    /** Loads the supplier's open invoices; their remainders make its balance. */
    fun onSupplierSelected(supplier: SupplierModel) {
        // The old invoice is cleared before the load starts, so a save in between fails validation
        // instead of paying a stale invoice.
        state = state.copy(
            selectedSupplier = supplier, isSearching = true, listFaktur = emptyList(), selectedFaktur = null,
            hutangTrx = state.hutangTrx.copy(kodeSupplier = supplier.kode, namaSupplier = supplier.nama, faktur = null)
        )
        scope.launch {
            // If loading fails, the result is an empty list.
            val list = runCatching { repository.getOpenInvoices(supplier.kode) }.getOrDefault(emptyList())
            state = state.copy(listFaktur = list, selectedFaktur = null, isSearching = false, focusTarget = FocusTarget.FAKTUR)
            if (list.isEmpty()) toast("Supplier tidak memiliki hutang", ToastLevel.Info)
            // The supplier balance is the sum of the loaded invoices' remainders.
            recompute()
        }
    }

    fun onFakturSelected(faktur: BeliHeadModel) {
        // Focus moves on to Jumlah once an invoice is chosen.
        state = state.copy(selectedFaktur = faktur, hutangTrx = state.hutangTrx.copy(faktur = faktur.noTrx), focusTarget = FocusTarget.JUMLAH)
        recompute()
    }

    fun onJumlahChange(value: Double) {
        val t = state.hutangTrx
        // Tunai is floored at zero; for example, jumlah 100,000 with non-tunai 150,000 gives tunai
        // 0, and saving then rejects the non-tunai.
        state = state.copy(hutangTrx = t.copy(jumlah = value, tunai = (value - t.nonTunai).coerceAtLeast(0.0)))
        recompute()
    }

    fun onNonTunaiChange(value: Double) {
        val t = state.hutangTrx
        // Non-tunai changes tunai but no balance, so recompute is not needed here.
        state = state.copy(hutangTrx = t.copy(nonTunai = value, tunai = (t.jumlah - value).coerceAtLeast(0.0)))
    }

    fun onKeteranganChange(value: String) { state = state.copy(hutangTrx = state.hutangTrx.copy(keterangan = value)) }

    private fun recompute() {
        // A null remainder counts as 0. For example, invoices of 500,000 and 300,000 with the
        // 300,000 one chosen and 100,000 entered give a supplier balance of 800,000 → 700,000 and
        // an invoice remainder of 300,000 → 200,000.
        val saldo = state.listFaktur.sumOf { it.sisaAkhir ?: 0.0 }
        val sisa = state.selectedFaktur?.sisaAkhir ?: 0.0
        val jumlah = state.hutangTrx.jumlah
        state = state.copy(saldoAwal = saldo, saldoAkhir = saldo - jumlah, sisaFakturAwal = sisa, sisaFakturAkhir = sisa - jumlah)
    }

    fun saveTransaction() {
        val t = state.hutangTrx
        // The checks run in order and only the first failure is reported, with focus sent to the
        // field to fix. The amount may equal the invoice remainder but not exceed it.
        val error = when {
            state.selectedSupplier == null -> "Pilih supplier terlebih dahulu" to FocusTarget.KODE_SUPPLIER
            state.selectedFaktur == null -> "Pilih faktur terlebih dahulu" to FocusTarget.FAKTUR
            t.jumlah <= 0 -> "Jumlah harus lebih dari 0" to FocusTarget.JUMLAH
            t.jumlah > state.sisaFakturAwal -> "Jumlah melebihi sisa faktur" to FocusTarget.JUMLAH
            t.nonTunai > t.jumlah -> "Non Tunai melebihi jumlah" to FocusTarget.NON_TUNAI
            else -> null
        }
        if (error != null) {
            toast(error.first, ToastLevel.Warning)
            state = state.copy(focusTarget = error.second)
            return
        }
        state = state.copy(isSaving = true)
        scope.launch {
            try {
                // The date and the user are stamped at save time, on the copy taken before
                // validation.
                repository.saveTransaction(t.copy(tanggal = DateTimeUtils.getCurrentDateTimeString(), idUser = sessionManager.userId))
                toast("Pembayaran hutang berhasil disimpan", ToastLevel.Success)
                // A fresh number is taken only after the save succeeds; a failure keeps the form
                // as typed.
                newTransaction()
                loadHistory()
                // An upload failure is swallowed, so a saved payment never reports "Gagal
                // menyimpan" because of sync.
                runCatching { repositorySwitcher.getHybridRepository().uploadAllUnsynced() }
            } catch (e: Exception) {
                toast("Gagal menyimpan: ${e.message}", ToastLevel.Danger)
            } finally {
                state = state.copy(isSaving = false)
            }
        }
    }

    /**
     * Delete and restore hand their action to the gate rather than running it directly.
     */
    fun deleteHistory(item: HutangModel) = gate.check { setDeleted(item.noTrx, true) }
    fun undeleteHistory(item: HutangModel) = gate.check { setDeleted(item.noTrx, false) }

    private fun setDeleted(noTrx: String, deleted: Boolean) = scope.launch {
        try {
            if (deleted) repository.deleteTransaction(noTrx) else repository.undeleteTransaction(noTrx)
            toast(if (deleted) "Transaksi berhasil dihapus" else "Transaksi berhasil dipulihkan", ToastLevel.Success)
            loadHistory()
            // If a supplier is selected, its invoices are reloaded so their remainders reflect the
            // changed payment; this also clears the chosen invoice.
            state.selectedSupplier?.let(::onSupplierSelected)
        } catch (e: Exception) {
            toast("Gagal: ${e.message}", ToastLevel.Danger)
        }
    }

    fun onAuthUserSelected(user: UserEntity) = gate.onUserSelected(user)
    fun onAuthPasswordChange(value: String) = gate.onPasswordChange(value)
    fun closeAuth() = gate.close()
    fun confirmAuth() = gate.confirm()

    /**
     * The message stays in the state until consumeToast clears it.
     */
    private fun toast(message: String, level: ToastLevel) { state = state.copy(toastMessage = message, toastLevel = level) }
    fun consumeToast() { state = state.copy(toastMessage = null) }
    fun resetFocus() { state = state.copy(focusTarget = null) }
    fun updateFocusTarget(target: FocusTarget?) { state = state.copy(focusTarget = target) }
}
