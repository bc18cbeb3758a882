/*
 * Holds the stock opname state as one Compose state value, replaced by a copy on every change so
 * the screen recomposes on each write. Repository work runs in a single scope whose dispatcher
 * lets only one coroutine run at a time. Looking up an item fills the transaction and loads the
 * system stock for that item and location, which sets the difference. Saving reloads that stock,
 * writes the record, starts a new number and refreshes the history. Deleting and restoring go
 * through a SupervisorGate that reads and writes state.authState.
 */
package snr.keikopos.feature.transaksi.stock_opname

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
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameState.FocusTarget
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/** Counts one item at one location; saving books counted less system stock as an adjustment. */
class StockOpnameViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others. limitedParallelism(1)
     * means launched blocks never run in parallel, though they can still interleave at suspension
     * points.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    private val repository get() = repositorySwitcher.stockOpnameRepository

    var state by mutableStateOf(StockOpnameState())
        private set

    /**
     * The gate reads authState through the first lambda and writes it back through the second.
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
        // A failed load leaves the location list empty, with no toast.
        val lokasi = runCatching { repositorySwitcher.lokasiRepository.getLokasiList() }.getOrDefault(emptyList())
        state = state.copy(listLokasi = lokasi)
    }

    private suspend fun newTransaction() {
        val noTrx = IdGenerator.generateNextId(TransactionType.STOCK_OPNAME)
        // The current location carries over to the next transaction, and only a blank one falls
        // back to the session location. After a save at G2, the next count stays at G2.
        val lokasi = state.opnameTrx.lokasi.ifBlank { sessionManager.lokasi }
        state = state.copy(opnameTrx = StockOpnameModel(noTrx, lokasi = lokasi), inputKode = "", focusTarget = FocusTarget.KODE_BARANG)
    }

    suspend fun loadHistory() {
        // isLoading is cleared in finally, so the loading state also ends when loading fails.
        state = state.copy(isLoading = true)
        try {
            // The range comes from the filter label, today's date and the custom start and end
            // dates. Pages hold 15 rows.
            val range = resolveDateRange(
                mapLabelToDateFilter(state.historyDateFilter), LocalDate.parse(DateTimeUtils.getCurrentDate()),
                state.historyStartDate, state.historyEndDate
            )
            val result = repository.getHistory(state.currentPage, 15, state.searchTerm, range.from, range.to)
            state = state.copy(historyList = result.items ?: emptyList(), totalPages = result.totalPages)
        } catch (e: Exception) {
            toast("Gagal memuat riwayat: ${e.message}", ToastLevel.Danger)
        } finally {
            state = state.copy(isLoading = false)
        }
    }

    fun refreshHistory() { scope.launch { loadHistory() } }
    fun onSearchTermChange(value: String) { state = state.copy(searchTerm = value, currentPage = 1); refreshHistory() }
    fun onDateFilterChange(filter: String) { state = state.copy(historyDateFilter = filter, currentPage = 1); refreshHistory() }
    /**
     * Start and end dates only trigger a reload while the Custom filter is chosen. Otherwise they
     * are just stored for later.
     */
    fun onStartDateChange(date: String) { state = state.copy(historyStartDate = date, currentPage = 1); if (state.historyDateFilter == "Custom") refreshHistory() }
    fun onEndDateChange(date: String) { state = state.copy(historyEndDate = date, currentPage = 1); if (state.historyDateFilter == "Custom") refreshHistory() }
    /**
     * The page is clamped to 1..totalPages, so asking for page 7 with 4 pages loads page 4, and
     * page 0 loads page 1.
     */
    fun onPageChange(page: Int) { state = state.copy(currentPage = page.coerceIn(1, state.totalPages)); refreshHistory() }

    fun onKodeInputChange(value: String) { state = state.copy(inputKode = value) }
    fun openFindBarang() { state = state.copy(showFindBarang = true) }
    fun closeFindBarang() { state = state.copy(showFindBarang = false) }

    fun onBarangSelected(barang: v_BarangModel) {
        state = state.copy(showFindBarang = false, inputKode = barang.kode)
        checkBarang()
    }

    /** Clears the item, keeping the location. */
    fun clearBarang() {
        // Keeps the transaction number, so clearing does not use up a new one.
        state = state.copy(opnameTrx = StockOpnameModel(state.opnameTrx.noTrx, lokasi = state.opnameTrx.lokasi), inputKode = "", focusTarget = FocusTarget.KODE_BARANG)
    }

    /** Looks up the typed code (or scanned barcode) and the stock the system holds for it. */
    fun checkBarang() {
        // The code is trimmed, and a blank one returns with no toast.
        val kode = state.inputKode.trim()
        if (kode.isBlank()) return
        // Set before launching so the searching label shows at once. The finally block clears it
        // whatever the outcome.
        state = state.copy(isSearching = true)
        scope.launch {
            try {
                val barang = repositorySwitcher.barangRepository.getBarangByKode(kode)
                if (barang == null) {
                    toast("Barang tidak ditemukan", ToastLevel.Warning)
                } else {
                    // The input is replaced by the item's stored code, and focus moves to the
                    // counted stock.
                    state = state.copy(
                        inputKode = barang.kode, focusTarget = FocusTarget.STOK_FISIK,
                        opnameTrx = state.opnameTrx.copy(kodeBarang = barang.kode, namaBarang = barang.nama, satuan = barang.satuan)
                    )
                    // Runs inside the same try, so a failing stock load also ends in the Error
                    // toast.
                    loadStokSistem()
                }
            } catch (e: Exception) {
                toast("Error: ${e.message}", ToastLevel.Danger)
            } finally {
                state = state.copy(isSearching = false)
            }
        }
    }

    fun onLokasiChange(kode: String) {
        state = state.copy(opnameTrx = state.opnameTrx.copy(lokasi = kode))
        // Without an item there is no stock to read, so only the location is stored.
        if (state.hasBarang) scope.launch { loadStokSistem() }
    }

    private suspend fun loadStokSistem() {
        val t = state.opnameTrx
        val stok = repository.getStokSistem(t.kodeBarang, t.lokasi)
        // The difference is rebuilt from the latest counted stock after the read: counted 8 and
        // system 10 give -2.
        state = state.copy(opnameTrx = state.opnameTrx.copy(stokSistem = stok, selisih = state.opnameTrx.stokFisik - stok))
    }

    fun onStokFisikChange(value: Double) {
        val t = state.opnameTrx
        state = state.copy(opnameTrx = t.copy(stokFisik = value, selisih = value - t.stokSistem))
    }

    fun onKeteranganChange(value: String) { state = state.copy(opnameTrx = state.opnameTrx.copy(keterangan = value)) }

    fun saveTransaction() {
        // Without an item nothing is saved: the warning shows and focus goes back to the code
        // field.
        if (!state.hasBarang) {
            toast("Pilih barang terlebih dahulu", ToastLevel.Warning)
            state = state.copy(focusTarget = FocusTarget.KODE_BARANG)
            return
        }
        state = state.copy(isSaving = true)
        scope.launch {
            try {
                loadStokSistem() // the stock may have moved since the item was looked up
                // Read after the reload, so the saved and reported difference uses the fresh
                // system stock.
                val t = state.opnameTrx
                // Date and user are set only on the saved copy, not in state.
                repository.saveTransaction(t.copy(tanggal = DateTimeUtils.getCurrentDateTimeString(), idUser = sessionManager.userId))
                toast("Stock opname tersimpan, selisih ${formatNumber(t.selisih)}", ToastLevel.Success)
                // A new number is taken only after a successful save. A failure keeps the current
                // entry so it can be tried again.
                newTransaction()
                loadHistory()
                // Upload errors are swallowed, since the save has already succeeded.
                runCatching { repositorySwitcher.getHybridRepository().uploadAllUnsynced() }
            } catch (e: Exception) {
                toast("Gagal menyimpan: ${e.message}", ToastLevel.Danger)
            } finally {
                state = state.copy(isSaving = false)
            }
        }
    }

    /**
     * Both hand setDeleted to gate.check as the action.
     */
    fun deleteHistory(item: StockOpnameModel) = gate.check { setDeleted(item.noTrx, true) }
    fun undeleteHistory(item: StockOpnameModel) = gate.check { setDeleted(item.noTrx, false) }

    private fun setDeleted(noTrx: String, deleted: Boolean) = scope.launch {
        try {
            if (deleted) repository.deleteTransaction(noTrx) else repository.undeleteTransaction(noTrx)
            toast(if (deleted) "Transaksi berhasil dihapus" else "Transaksi berhasil dipulihkan", ToastLevel.Success)
            loadHistory()
            // With an item loaded, its system stock is read again after the change.
            if (state.hasBarang) loadStokSistem()
        } catch (e: Exception) {
            toast("Gagal: ${e.message}", ToastLevel.Danger)
        }
    }

    fun onAuthUserSelected(user: UserEntity) = gate.onUserSelected(user)
    fun onAuthPasswordChange(value: String) = gate.onPasswordChange(value)
    fun closeAuth() = gate.close()
    fun confirmAuth() = gate.confirm()

    /**
     * A new toast replaces any message not yet consumed.
     */
    private fun toast(message: String, level: ToastLevel) { state = state.copy(toastMessage = message, toastLevel = level) }
    fun consumeToast() { state = state.copy(toastMessage = null) }
    fun resetFocus() { state = state.copy(focusTarget = null) }
    fun updateFocusTarget(target: FocusTarget?) { state = state.copy(focusTarget = target) }
}
