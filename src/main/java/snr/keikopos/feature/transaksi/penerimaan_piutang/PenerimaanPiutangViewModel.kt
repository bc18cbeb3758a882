/*
 * Drives the screen that records a customer's payment against one open credit invoice. It loads
 * customers and a paged history, picks a customer by code, then loads that customer's open
 * invoices. It takes the amount split into cash and non-cash, then validates and saves it. All
 * data sits in one Compose-observable state object that every handler replaces with a copy.
 * recompute derives the four balances from the invoice list, the chosen invoice and the amount.
 * Repository work runs in a scope that allows one thread at a time. A save, delete or restore
 * reloads the history afterwards. Deleting and restoring history go through a supervisor gate that
 * keeps its prompt inside the same state.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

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
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangState.FocusTarget
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/**
 * A receipt from a customer against one of its open credit sales. The customer's balance is what
 * its open invoices still owe; an invoice's remainder (sisa of the listed heads) is its sisa
 * less the receipts made; tunai is the amount less non-tunai.
 */
class PenerimaanPiutangViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
) {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others. limitedParallelism(1)
     * means launched blocks never run in parallel, so their state copies cannot race, though they
     * can still interleave at suspension points.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    /**
     * A getter, so piutangRepository is read from the switcher on every use and a switch takes
     * effect on the next call.
     */
    private val repository get() = repositorySwitcher.piutangRepository

    var state by mutableStateOf(PenerimaanPiutangState())
        private set

    var listCustomer by mutableStateOf<List<CustomerModel>>(emptyList())
        private set

    /**
     * The gate reads and writes authState through these two lambdas, so its prompt lives in the
     * same state object the screen observes.
     */
    private val gate = SupervisorGate(repositorySwitcher, sessionManager, scope, { state.authState }) { state = state.copy(authState = it) }

    // The new number comes last, so a number in the state means the screen is ready.
    init {
        // These steps run in order in one coroutine. A failed customer load yields an empty list
        // and a failed history load becomes a toast, so neither stops the numbering step.
        scope.launch {
            loadInitialData()
            loadHistory()
            newTransaction()
        }
    }

    private suspend fun loadInitialData() {
        listCustomer = runCatching { repositorySwitcher.customerRepository.getCustomerFlow().first() }.getOrDefault(emptyList())
    }

    /**
     * Starts a blank receipt with a fresh number and an empty customer code. It clears the
     * customer, the invoice and all four balances and moves focus to the customer code; history
     * filters and paging are left as they are.
     */
    private suspend fun newTransaction() {
        val noTrx = IdGenerator.generateNextId(TransactionType.PIUTANG)
        state = state.copy(
            piutangTrx = PiutangModel(noTrx, ""), selectedCustomer = null, selectedFaktur = null, listFaktur = emptyList(),
            saldoAwal = 0.0, saldoAkhir = 0.0, sisaFakturAwal = 0.0, sisaFakturAkhir = 0.0, focusTarget = FocusTarget.KODE_CUSTOMER
        )
    }

    suspend fun loadHistory() {
        state = state.copy(isLoading = true)
        try {
            // Builds a from/to range from the filter label, today's date (parsed from
            // DateTimeUtils.getCurrentDate) and the stored custom start and end.
            val range = resolveDateRange(
                mapLabelToDateFilter(state.historyDateFilter), LocalDate.parse(DateTimeUtils.getCurrentDate()),
                state.historyStartDate, state.historyEndDate
            )
            // Fetches page currentPage with 15 rows. getTotal sums the jumlah column over the same
            // search and range and gets no page arguments.
            val result = repository.getHistory(state.currentPage, 15, state.searchTerm, range.from, range.to)
            val total = repository.getTotal("jumlah", state.searchTerm, range.from, range.to)
            // A null items list is shown as an empty history.
            state = state.copy(historyList = result.items ?: emptyList(), totalPages = result.totalPages, totalSum = total)
        } catch (e: Exception) {
            toast("Gagal memuat riwayat: ${e.message}", ToastLevel.Danger)
        } finally {
            // In finally, so the loading flag is cleared on failure too.
            state = state.copy(isLoading = false)
        }
    }

    fun refreshHistory() { scope.launch { loadHistory() } }
    /**
     * Each filter change resets to page 1 before reloading. Start and end date changes reload only
     * when the filter label is "Custom".
     */
    fun onSearchTermChange(value: String) { state = state.copy(searchTerm = value, currentPage = 1); refreshHistory() }
    fun onDateFilterChange(filter: String) { state = state.copy(historyDateFilter = filter, currentPage = 1); refreshHistory() }
    fun onStartDateChange(date: String) { state = state.copy(historyStartDate = date, currentPage = 1); if (state.historyDateFilter == "Custom") refreshHistory() }
    fun onEndDateChange(date: String) { state = state.copy(historyEndDate = date, currentPage = 1); if (state.historyDateFilter == "Custom") refreshHistory() }
    /**
     * The page is clamped to the known range: with totalPages 4, asking for page 7 loads page 4
     * and asking for 0 loads page 1.
     */
    fun onPageChange(page: Int) { state = state.copy(currentPage = page.coerceIn(1, state.totalPages)); refreshHistory() }

    fun onKodeCustomerChange(value: String) {
        // Typing a code drops the chosen customer and its invoices. recompute then sets both
        // "awal" values to 0 and both "akhir" values to minus the amount, for example -20000 for a
        // jumlah of 20000.
        state = state.copy(piutangTrx = state.piutangTrx.copy(kodeCustomer = value), selectedCustomer = null, selectedFaktur = null, listFaktur = emptyList())
        recompute()
    }

    /** Enter on the code: the customer of that code, else a warning. */
    fun checkKodeCustomer() {
        val kode = state.piutangTrx.kodeCustomer.trim()
        // Matches the whole code after trimming and ignores case: "c01 " finds kode "C01", but
        // "C0" finds nothing.
        val customer = listCustomer.firstOrNull { it.kode.equals(kode, ignoreCase = true) }
        if (customer != null) onCustomerSelected(customer) else toast("Customer tidak ditemukan", ToastLevel.Warning)
    }

    /** Loads the customer's open invoices; their remainders make its balance. */
    fun onCustomerSelected(customer: CustomerModel) {
        // State changes before the load starts. Code and name are filled from the customer, the
        // invoice link on the receipt is cleared, and isSearching marks the wait.
        state = state.copy(
            selectedCustomer = customer, isSearching = true, listFaktur = emptyList(), selectedFaktur = null,
            piutangTrx = state.piutangTrx.copy(kodeCustomer = customer.kode, namaCustomer = customer.nama, faktur = null)
        )
        scope.launch {
            // A failed load counts as no invoices and so shows the info toast. In both cases focus
            // moves to the invoice picker and the balances are recomputed from the new list.
            val list = runCatching { repository.getOpenInvoices(customer.kode) }.getOrDefault(emptyList())
            state = state.copy(listFaktur = list, selectedFaktur = null, isSearching = false, focusTarget = FocusTarget.FAKTUR)
            if (list.isEmpty()) toast("Customer tidak memiliki piutang", ToastLevel.Info)
            recompute()
        }
    }

    fun onFakturSelected(faktur: JualHeadModel) {
        state = state.copy(selectedFaktur = faktur, piutangTrx = state.piutangTrx.copy(faktur = faktur.noTrx), focusTarget = FocusTarget.JUMLAH)
        recompute()
    }

    fun onJumlahChange(value: Double) {
        val t = state.piutangTrx
        // Tunai is what the amount leaves after non-tunai, floored at zero. Example: jumlah 100000
        // with nonTunai 30000 gives tunai 70000, and jumlah 20000 with nonTunai 30000 gives 0.
        state = state.copy(piutangTrx = t.copy(jumlah = value, tunai = (value - t.nonTunai).coerceAtLeast(0.0)))
        recompute()
    }

    fun onNonTunaiChange(value: Double) {
        val t = state.piutangTrx
        // The same split from the other side. There is no recompute here because the balances use
        // only jumlah.
        state = state.copy(piutangTrx = t.copy(nonTunai = value, tunai = (t.jumlah - value).coerceAtLeast(0.0)))
    }

    fun onKeteranganChange(value: String) { state = state.copy(piutangTrx = state.piutangTrx.copy(keterangan = value)) }

    private fun recompute() {
        // A null sisa counts as zero. Example: open invoices of 100000 and 50000, the second
        // chosen, jumlah 20000 give saldoAwal 150000, saldoAkhir 130000, sisaFakturAwal 50000 and
        // sisaFakturAkhir 30000.
        val saldo = state.listFaktur.sumOf { it.sisa ?: 0.0 }
        val sisa = state.selectedFaktur?.sisa ?: 0.0
        val jumlah = state.piutangTrx.jumlah
        state = state.copy(saldoAwal = saldo, saldoAkhir = saldo - jumlah, sisaFakturAwal = sisa, sisaFakturAkhir = sisa - jumlah)
    }

    fun saveTransaction() {
        val t = state.piutangTrx
        // Checks run in this order and the first failure wins, giving its toast text and the field
        // to focus. The sisa check uses sisaFakturAwal, which recompute keeps equal to the chosen
        // invoice's sisa. Example: jumlah 60000 against a sisa of 50000 is refused and focus goes
        // to JUMLAH.
        val error = when {
            state.selectedCustomer == null -> "Pilih customer terlebih dahulu" to FocusTarget.KODE_CUSTOMER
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
        // t was captured before the launch, so edits made during the save are not in the saved
        // copy. The date and user id are stamped only on that copy.
        scope.launch {
            try {
                repository.saveTransaction(t.copy(tanggal = DateTimeUtils.getCurrentDateTimeString(), idUser = sessionManager.userId))
                toast("Penerimaan piutang berhasil disimpan", ToastLevel.Success)
                // After a successful save the form is reset and the history reloaded. The upload
                // of unsynced data runs last, and any failure there is swallowed, so it never
                // turns a stored receipt into an error toast.
                newTransaction()
                loadHistory()
                runCatching { repositorySwitcher.getHybridRepository().uploadAllUnsynced() }
            } catch (e: Exception) {
                toast("Gagal menyimpan: ${e.message}", ToastLevel.Danger)
            } finally {
                state = state.copy(isSaving = false)
            }
        }
    }

    /**
     * Both hand the change to gate.check as a block, with the number taken from the item at call
     * time.
     */
    fun deleteHistory(item: PiutangModel) = gate.check { setDeleted(item.noTrx, true) }
    fun undeleteHistory(item: PiutangModel) = gate.check { setDeleted(item.noTrx, false) }

    /**
     * After the change the history reloads. If a customer is chosen, its open invoices load again,
     * which also clears the chosen invoice.
     */
    private fun setDeleted(noTrx: String, deleted: Boolean) = scope.launch {
        try {
            if (deleted) repository.deleteTransaction(noTrx) else repository.undeleteTransaction(noTrx)
            toast(if (deleted) "Transaksi berhasil dihapus" else "Transaksi berhasil dipulihkan", ToastLevel.Success)
            loadHistory()
            state.selectedCustomer?.let(::onCustomerSelected)
        } catch (e: Exception) {
            toast("Gagal: ${e.message}", ToastLevel.Danger)
        }
    }

    fun onAuthUserSelected(user: UserEntity) = gate.onUserSelected(user)
    fun onAuthPasswordChange(value: String) = gate.onPasswordChange(value)
    fun closeAuth() = gate.close()
    fun confirmAuth() = gate.confirm()

    /**
     * A toast is only state: the message stays until consumeToast clears it, and a newer toast
     * replaces one not yet shown.
     */
    private fun toast(message: String, level: ToastLevel) { state = state.copy(toastMessage = message, toastLevel = level) }
    fun consumeToast() { state = state.copy(toastMessage = null) }
    fun resetFocus() { state = state.copy(focusTarget = null) }
    fun updateFocusTarget(target: FocusTarget?) { state = state.copy(focusTarget = target) }
}
