/*
 * Keeps all of the purchase-return screen's data in one ReturBeliState. That state is replaced by
 * copy on every change and held in Compose state, so the screen redraws on each assignment. Item
 * entry moves through checkBarang, onSatuanChange and addItem, with onNonTunaiChange keeping the
 * cash split in line with the total. saveTransaction then stores the head and lines, starts a
 * background sync and flips to the history. The history is paged and filtered through loadHistory.
 * Its delete and restore go through checkAuthorization, which may hold the change in
 * pendingAuthAction until confirmAuth checks a password.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.shared.syncWithErrorTracking
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/**
 * Retur Beli: goods sent back to a supplier at their purchase price (HPP). The same flow as Retur
 * Jual with the supplier in place of the customer; deleting or restoring a saved return needs the
 * "Editing" permission or a supervisor's password.
 */
class ReturBeliViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager
) {
    /**
     * These are getters, so each use asks the switcher again and follows whichever repository it
     * currently returns.
     */
    private val returBeliRepository get() = repositorySwitcher.returBeliRepository
    private val barangRepository get() = repositorySwitcher.barangRepository

    /**
     * Set by checkAuthorization, run by confirmAuth after a valid password, and cleared by
     * closeAuth.
     */
    private var pendingAuthAction: (() -> Unit)? = null
    // One coroutine at a time, so the state copies of parallel loads do not overwrite each other.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))

    var state by mutableStateOf(ReturBeliState())
        private set

    init {
        scope.launch {
            try {
                // Suppliers come from the first value of the supplier flow. A failure there also
                // skips the locations, and either failure ends in one danger toast.
                val suppliers = repositorySwitcher.supplierRepository.getSupplierFlow().first()
                state = state.copy(listSupplier = suppliers)
                val lokasi = repositorySwitcher.lokasiRepository.getLokasiList()
                // With no locations, selectedLokasi keeps its default; otherwise the first
                // location is preselected.
                if (lokasi.isNotEmpty()) state = state.copy(listLokasi = lokasi, selectedLokasi = lokasi.first().kode)
            } catch (e: Exception) {
                state = state.copy(toastMessage = "Gagal memuat supplier/lokasi: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
        // Also starts the first transaction on the same scope, without waiting for the lists.
        newTransaction()
    }

    /**
     * Suspends until the page is loaded, so callers inside a coroutine can order steps after it.
     * The date label is mapped to a filter and resolved against today's date in the system time
     * zone, the typed start and end dates are passed along, and 15 rows are asked for per page.
     */
    suspend fun loadHistory() {
        state = state.copy(isLoading = true)
        try {
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            val range = resolveDateRange(
                mapLabelToDateFilter(state.historyDateFilter), today, state.historyStartDate, state.historyEndDate
            )
            val result = returBeliRepository.getPagedHistory(state.searchTerm, state.currentPage, 15, range.from, range.to)
            // Total of the returns shown that are not deleted
            val total = result?.items?.filter { !it.isDeleted }?.sumOf { it.nominal ?: 0.0 } ?: 0.0
            // A null result leaves historyResult null and the sum 0. For example, nominals of
            // 50,000, 20,000 (deleted) and null give a sum of 50,000.
            state = state.copy(isLoading = false, historyResult = result, totalSum = total)
        } catch (e: Exception) {
            // On failure the previous page stays in historyResult, and only the loading flag and a
            // toast change.
            state = state.copy(isLoading = false, toastMessage = "Gagal memuat riwayat: ${e.message}", toastLevel = ToastLevel.Danger)
        }
    }

    // --- VIEW ACTIONS ---
    fun toggleView() {
        state = state.copy(showList = !state.showList)
        // Flipping to the list loads the history, while flipping back starts a new transaction, so
        // an unsaved cart is dropped.
        if (state.showList) scope.launch { loadHistory() } else newTransaction()
    }

    fun newTransaction() {
        scope.launch {
            // Each call draws a new number from IdGenerator. Supplier code "000" with name
            // "RESERVED" is kept until onSupplierChange sets another.
            val head = ReturBeliHeadModel(
                noTrxRetur = "", idUser = sessionManager.userId ?: "",
                noTrx = IdGenerator.generateNextId(TransactionType.RETUR_PEMBELIAN),
                kodeSupplier = "000", namaSupplier = "RESERVED", nominal = 0.0, tunai = 0.0, nonTunai = 0.0
            )
            // Clears the cart and entry fields, then asks for focus on the barcode field.
            state = state.copy(returHead = head, cartItems = emptyList(), inputKodeBrg = "", inputQty = 1.0, inputHarga = 0.0, selectedBarang = null)
            updateFocusTarget(ReturBeliState.FocusTarget.Barcode)
        }
    }

    fun onPageChange(page: Int) {
        // Sets the page and reloads; the screen's search button calls this with page 1.
        state = state.copy(currentPage = page)
        scope.launch { loadHistory() }
    }

    fun onSearchTermChange(value: String) {
        // Only stores the term; nothing reloads until a page change.
        state = state.copy(searchTerm = value)
    }

    fun onDateFilterChange(filter: String) {
        // A new date filter always restarts at page 1 before reloading.
        state = state.copy(currentPage = 1, historyDateFilter = filter)
        scope.launch { loadHistory() }
    }

    fun onStartDateChange(date: String) {
        state = state.copy(currentPage = 1, historyStartDate = date)
        // Typed dates reload only under "Custom"; under other filters they are only stored and the
        // page reset.
        if (state.historyDateFilter == "Custom") scope.launch { loadHistory() }
    }

    fun onEndDateChange(date: String) {
        state = state.copy(currentPage = 1, historyEndDate = date)
        if (state.historyDateFilter == "Custom") scope.launch { loadHistory() }
    }

    fun onKodeInputChange(value: String) {
        state = state.copy(inputKodeBrg = value)
    }

    /**
     * Looks [kode] (or the typed code) up as an item code, then as a unit barcode, which picks
     * that unit. A blank or unknown code opens the item finder.
     */
    fun checkBarang(kode: String? = null) {
        // An explicit kode wins over the typed input, and a blank code opens the finder without a
        // lookup.
        val targetKode = kode ?: state.inputKodeBrg
        if (targetKode.isBlank()) {
            openFindBarang()
            return
        }
        scope.launch {
            try {
                // The code is tried as an item code first. Only if that fails is it tried as a
                // barcode, whose first match gives the item code and the unit to select.
                var barang: BarangModel? = barangRepository.getBarangByKode(targetKode)
                var satuan = ""
                if (barang == null) {
                    val multiPrice = barangRepository.getMultiPriceByBarcode(targetKode).firstOrNull()
                    if (multiPrice != null) {
                        barang = multiPrice.kode?.let { barangRepository.getBarangByKode(it) }
                        satuan = multiPrice.satuan ?: ""
                    }
                }
                // When neither lookup finds the item, a warning is shown and the finder opens.
                if (barang == null) {
                    state = state.copy(toastMessage = "Barang tidak ditemukan", toastLevel = ToastLevel.Warning)
                    openFindBarang()
                    return@launch
                }
                val multiList = barangRepository.getMultiPriceByBarang(barang.kode)
                // Focus goes to the unit picker when the item has extra units, else straight to
                // quantity.
                state = state.copy(
                    inputKodeBrg = barang.kode, inputQty = 1.0, selectedBarang = barang, listMultiPrice = multiList,
                    focusRequesterTarget = if (multiList.isNotEmpty()) ReturBeliState.FocusTarget.Satuan else ReturBeliState.FocusTarget.Qty
                )
                // A blank unit, as after a plain item-code match, falls back to the base unit;
                // applying it sets the price, konversi and satuan2.
                onSatuanChange(satuan.ifBlank { barang.satuan ?: "" })
            } catch (e: Exception) {
                state = state.copy(toastMessage = "Error: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
    }

    fun onBarangSelected(barang: v_BarangModel) {
        // Closes the finder, then runs the picked code through the same lookup as a typed one.
        state = state.copy(showFindBarangModal = false)
        checkBarang(barang.kode)
    }

    /** The price of one [satuan]: the item's HPP times the base units it holds. */
    fun onSatuanChange(satuan: String) {
        // Nothing changes when no item is selected, or when the unit is neither the base unit nor
        // one of the item's extra units. For example, hpp 2,000 with a DUS unit holding 12 gives
        // inputHarga 24,000 and konversi 12.
        val b = state.selectedBarang ?: return
        val konversi = if (satuan == (b.satuan ?: "")) 1.0
        else state.listMultiPrice.find { it.satuan == satuan }?.qty ?: return
        state = state.copy(inputHarga = (b.hpp ?: 0.0) * konversi, konversi = konversi, satuan2 = satuan)
    }

    fun onQtyChange(value: Double) {
        state = state.copy(inputQty = value)
    }

    fun onHargaChange(value: Double) {
        state = state.copy(inputHarga = value)
    }

    fun onSupplierChange(kode: String) {
        // An unknown code keeps the code but gets the name "RESERVED".
        val nama = state.listSupplier.find { it.kode == kode }?.nama ?: "RESERVED"
        state = state.copy(returHead = state.returHead.copy(kodeSupplier = kode, namaSupplier = nama))
    }

    fun onLokasiChange(kode: String) {
        state = state.copy(selectedLokasi = kode)
    }

    /** Puts the entered item in the cart; the same item in the same unit adds to its line. */
    fun addItem() {
        // Nothing happens without a selected item. The quantity is stored in base units and harga
        // per base unit, so 2 DUS of 12 at 24,000 becomes qty 24, harga 2,000 and subHarga 48,000.
        val b = state.selectedBarang ?: return
        val qty = state.inputQty * state.konversi
        // A line matches on item code and unit. Adding 1 more DUS to the line above gives qty 36
        // and subHarga 36 × 2,000 = 72,000, and the line keeps its own konversi.
        val existing = state.cartItems.find { it.kodeBarang == b.kode && it.satuan2 == state.satuan2 }
        val cart = if (existing != null) {
            val newQty = (existing.qty ?: 0.0) + qty
            state.cartItems.map {
                if (it.id == existing.id) it.copy(qty = newQty, subHarga = newQty * (it.harga ?: 0.0)) else it
            }
        } else {
            // nomor is one above the highest in the cart, or 1 for an empty cart, so it does not
            // repeat after removals.
            state.cartItems + ReturBeliModel(
                id = UUID.randomUUID().toString(), noTrx = state.returHead.noTrx,
                tanggal = DateTimeUtils.getCurrentDateTimeString(), nomor = (state.cartItems.maxOfOrNull { it.nomor } ?: 0) + 1,
                kodeBarang = b.kode, namaBarang = b.nama, qty = qty, satuan = b.satuan,
                harga = state.inputHarga / state.konversi, subHarga = state.inputHarga * state.inputQty,
                kodeLokasi = state.selectedLokasi, satuan2 = state.satuan2, konversi = state.konversi
            )
        }
        // Clears the entry fields and the unit list for the next item.
        state = state.copy(cartItems = cart, inputKodeBrg = "", inputQty = 1.0, inputHarga = 0.0, selectedBarang = null, listMultiPrice = emptyList())
        // Reapplies the current non-cash amount so the head's nominal, tunai and nonTunai follow
        // the new total.
        onNonTunaiChange(state.nonTunai)
        updateFocusTarget(ReturBeliState.FocusTarget.Barcode)
    }

    /** The non-cash part, kept within 0 and the return's total; the rest is cash. */
    fun onNonTunaiChange(value: Double) {
        val total = state.grandTotal
        // NaN becomes 0 and other values are clamped. For example, with a total of 100,000, an
        // input of 150,000 gives non-cash 100,000 and cash 0.
        val nonTunai = if (value.isNaN()) 0.0 else value.coerceIn(0.0, total)
        state = state.copy(returHead = state.returHead.copy(nominal = total, tunai = total - nonTunai, nonTunai = nonTunai))
    }

    fun removeItem(index: Int) {
        // Removes by position in cartItems, so an index outside the list removes nothing; the cash
        // split is then reapplied to the new total.
        state = state.copy(cartItems = state.cartItems.filterIndexed { i, _ -> i != index })
        onNonTunaiChange(state.nonTunai)
    }

    fun saveTransaction() {
        // An empty cart is never saved. isSaving is set before the launch so the screen reflects
        // it at once.
        if (state.cartItems.isEmpty()) return
        state = state.copy(isSaving = true)
        val head = state.returHead.copy(
            tanggal = DateTimeUtils.getCurrentDateTimeString(),
            nominal = state.grandTotal,
            tunai = state.tunaiComputed,
            nonTunai = state.nonTunai
        )
        // The head carries the save time and final totals, and every line is stamped with the
        // head's noTrx.
        val payload = ReturBeliPayload(head, state.cartItems.map { it.copy(noTrx = head.noTrx) })
        scope.launch {
            try {
                returBeliRepository.saveTransaction(payload)
                // The sync runs in its own coroutine, so the toast and view switch do not wait for
                // it.
                scope.launch { syncAll() }
                state = state.copy(toastMessage = "Retur berhasil disimpan", toastLevel = ToastLevel.Success)
                // Flips showList, which from the entry view opens the history and loads it.
                toggleView()
            } catch (e: Exception) {
                state = state.copy(toastMessage = "Error: ${e.message}", toastLevel = ToastLevel.Danger)
            } finally {
                // isSaving is cleared after success and failure alike.
                state = state.copy(isSaving = false)
            }
        }
    }

    private suspend fun syncAll() = syncWithErrorTracking(
        syncAction = { repositorySwitcher.getHybridRepository().syncAll() },
        onSuccess = { println("Background sync completed") },
        errorTag = "BackgroundSync"
    )

    fun deleteHistory(item: ReturBeliHeadModel?) = changeHistory(item, "Data berhasil dihapus") {
        returBeliRepository.softDeleteTransaction(it)
    }

    fun undeleteHistory(item: ReturBeliHeadModel?) = changeHistory(item, "Data berhasil dibatalkan") {
        returBeliRepository.undeleteTransaction(it)
    }

    private fun changeHistory(item: ReturBeliHeadModel?, done: String, change: suspend (String) -> Unit) {
        // A null item ends here, before any authorization prompt.
        val noTrx = item?.noTrx ?: return
        checkAuthorization {
            // isSaving is set only once authorization has passed. Unlike a save, the sync is
            // awaited here and the history reloaded before the success toast.
            state = state.copy(isSaving = true)
            scope.launch {
                try {
                    change(noTrx)
                    syncAll()
                    loadHistory()
                    state = state.copy(toastMessage = done, toastLevel = ToastLevel.Success)
                } catch (e: Exception) {
                    state = state.copy(toastMessage = e.message ?: "Gagal", toastLevel = ToastLevel.Danger)
                } finally {
                    state = state.copy(isSaving = false)
                }
            }
        }
    }

    /** Opens or closes a history row; its lines are loaded once. */
    fun onHistoryExpand(noTrx: String) {
        // Tapping the open row closes it, while tapping another row makes that one the open row.
        if (state.expandedNoTrx == noTrx) {
            state = state.copy(expandedNoTrx = null)
            return
        }
        state = state.copy(expandedNoTrx = noTrx)
        // Lines are fetched once per noTrx. A null result is cached as empty, while a failure
        // stores nothing, so the next expand tries again.
        if (!state.expandedDetails.containsKey(noTrx)) scope.launch {
            try {
                val details = returBeliRepository.getDetails(noTrx)
                state = state.copy(expandedDetails = state.expandedDetails + (noTrx to details.orEmpty()))
            } catch (e: Exception) {
                println("Error loading details: ${e.message}")
            }
        }
    }

    fun consumeToast() {
        state = state.copy(toastMessage = null)
    }

    fun resetFocus() {
        // None, not null, marks that the focus request has been handled.
        state = state.copy(focusRequesterTarget = ReturBeliState.FocusTarget.None)
    }

    fun updateFocusTarget(target: ReturBeliState.FocusTarget?) {
        state = state.copy(focusRequesterTarget = target)
    }

    fun toggleSupplierInfo() {
        state = state.copy(isSupplierInfoExpanded = !state.isSupplierInfoExpanded)
    }

    fun openFindBarang() {
        state = state.copy(showFindBarangModal = true)
    }

    fun closeFindBarang() {
        state = state.copy(showFindBarangModal = false)
    }

    // --- AUTH ---
    /** Runs [action] at once with the "Editing" permission; else asks a user who has it for the password. */
    fun checkAuthorization(action: () -> Unit) {
        // With the "Editing" permission the action runs at once, on the caller's thread.
        if (hasPermission(sessionManager.currentHakAkses, "Editing")) {
            action()
            return
        }
        // A later request replaces one that is still pending.
        pendingAuthAction = action
        scope.launch {
            // The users offered are those whose level has "Editing", with the first one
            // preselected. Passwords are blanked in the copies kept in state, and a null level
            // counts as an empty one.
            val allowed = repositorySwitcher.hakAksesRepository.getAllHakAkses().filter { it.hasPermission("Editing") }.map { it.level }
            val users = repositorySwitcher.userRepository.getAllUsers().filter { (it.level ?: "") in allowed }.map { it.copy(password = "") }
            state = state.copy(
                authState = AuthState(isAuthVisible = true, authUsers = users, selectedAuthUser = users.firstOrNull())
            )
        }
    }

    fun onAuthUserSelected(user: UserEntity) {
        state = state.copy(authState = state.authState.copy(selectedAuthUser = user))
    }

    fun onAuthPasswordChange(value: String) {
        state = state.copy(authState = state.authState.copy(authPasswordInput = value))
    }

    fun closeAuth() {
        state = state.copy(authState = state.authState.copy(isAuthVisible = false))
        pendingAuthAction = null
    }

    fun confirmAuth() {
        // Without a selected user nothing happens.
        val user = state.authState.selectedAuthUser ?: return
        scope.launch {
            if (repositorySwitcher.userRepository.validateUser(user.userName, state.authState.authPasswordInput) != null) {
                // The action is read before closeAuth, which clears it. A wrong password keeps the
                // dialog open with the action still pending.
                val action = pendingAuthAction
                closeAuth()
                action?.invoke()
            } else {
                state = state.copy(authState = state.authState.copy(authErrorMessage = "Password salah"))
            }
        }
    }
}
