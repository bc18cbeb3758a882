/*
 * Holds the state of a return transaction screen with two views: an entry form that builds a cart
 * of ReturJualModel lines under one ReturJualHeadModel header, and a paged history list. Every
 * user action replaces the single immutable ReturJualState in state with a modified copy.
 * Repository work runs on a scope that executes one coroutine at a time, so launched jobs
 * interleave only where they suspend. Entry goes from checkBarang (item and unit lookup) through
 * addItem, which merges or appends a line and reclamps the payment split, to saveTransaction,
 * which persists, starts a sync and switches to history. Deleting or restoring history first
 * passes checkAuthorization, which runs the action at once or parks it until confirmAuth accepts a
 * password.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.shared.syncWithErrorTracking
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.PeripheralManager
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.ReturJualRepository
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/**
 * repositorySwitcher supplies every repository through the getters below; sessionManager supplies
 * the user id stamped on new headers and the current access right, and it is passed to the cash
 * drawer call.
 */
class ReturJualViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager
) {
    /**
     * Each getter reads through repositorySwitcher on every access rather than caching, so each
     * call uses whichever repository the switcher returns at that moment.
     */
    private val returJualRepository: ReturJualRepository
        get() = repositorySwitcher.returJualRepository
    private val barangRepository: BarangRepository
        get() = repositorySwitcher.barangRepository
    private val hakAksesRepository: HakAksesRepository
        get() = repositorySwitcher.hakAksesRepository
    private val userRepository: UserRepository
        get() = repositorySwitcher.userRepository

    private val lokasiRepository: LokasiRepository
        get() = repositorySwitcher.lokasiRepository

    /**
     * Holds the one action waiting for password confirmation; a second checkAuthorization before
     * confirmation overwrites it, and closeAuth and confirmAuth clear it.
     */
    private var pendingAuthAction: (() -> Unit)? = null
    // One coroutine at a time, so the state copies of parallel loads do not overwrite each other.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))

    // --- CONSOLIDATED STATE ---
    var state by mutableStateOf(ReturJualState())
        private set

    /**
     * Both calls only launch coroutines, so the constructor returns before anything is loaded;
     * because the scope runs one coroutine at a time, newTransaction's job proceeds only when the
     * loading job suspends.
     */
    init {
        loadInitialData()
        newTransaction()
    }

    private val customerRepository: CustomerRepository
        get() = repositorySwitcher.customerRepository

    private fun loadInitialData() {
        scope.launch {
            // Load customers and lokasi.
            loadCustomers()
            // loadCustomers collects a flow, and collect returns only when that flow completes or
            // fails, so loadLokasi runs only after that.
            loadLokasi()
        }
    }

    /**
     * Suspends, so callers launch it on scope; the search term, page and date filter fields are
     * read from state when it runs, which lets the change handlers store a value first and then
     * launch this.
     */
    suspend fun loadHistory() {
        state = state.copy(isLoading = true)
        try {
            val tz = TimeZone.currentSystemDefault()
            val today = Clock.System.now().toLocalDateTime(tz).date

            // Shared resolution logic
            val filterEnum = mapLabelToDateFilter(state.historyDateFilter)
            // The filter enum, today's date in the system time zone and the stored start and end
            // strings go to resolveDateRange, and its from and to bounds are then passed with the
            // search term, current page and a page size of 15 to getPagedHistory.
            val dateRange = resolveDateRange(
                filterEnum,
                today,
                state.historyStartDate,
                state.historyEndDate
            )

            // Get paged history from repository
            val result = returJualRepository.getPagedHistory(state.searchTerm, state.currentPage, 15, dateRange.from, dateRange.to)
            
            state = state.copy(
                isLoading = false,
                historyResult = result
            )
            
            // Total of the non-deleted returns shown in the history
            val total = result?.items?.filter { item -> !item.isDeleted }?.sumOf { item -> item.nominal ?: 0.0 } ?: 0.0
            // The sum covers only the items of the returned page, so it changes with paging; for
            // example, page items of 10000, 5000 (deleted) and a null nominal give 10000.
            state = state.copy(totalSum = total)

        } catch (e: Exception) {
            // On failure only isLoading and the toast change, so historyResult and totalSum keep
            // the values of the last successful load.
            state = state.copy(isLoading = false, toastMessage = "Gagal memuat riwayat: ${e.message}", toastLevel = ToastLevel.Danger)
        }
    }

    /**
     * Each emission of the flow replaces listCustomer, and this call stays suspended for as long
     * as the flow keeps emitting.
     */
    private suspend fun loadCustomers() {
        try {
            customerRepository.getCustomerFlow().collect { customers ->
                state = state.copy(listCustomer = customers)
            }
        } catch (e: Exception) {
            println("Error load customers: ${e.message}")
        }
    }

    private suspend fun loadLokasi() {
        try {
            val list = lokasiRepository.getLokasiList()
            if (list.isNotEmpty()) {
                 // An empty list leaves listLokasi and selectedLokasi untouched; otherwise the
                 // first entry becomes the selection, with "TK" used when its kode is null.
                 val defaultKode = list.firstOrNull()?.kode ?: "TK"
                 state = state.copy(
                     listLokasi = list,
                     selectedLokasi = defaultKode
                 )
            }
        } catch (e: Exception) {
            println("Error load lokasi: ${e.message}")
        }
    }

    // --- VIEW ACTIONS ---
    fun toggleView() {
        // Flips showList; entering the history view queues a history load, while leaving it starts
        // a fresh transaction, which discards the current cart.
        state = state.copy(showList = !state.showList)
        if (state.showList) scope.launch { loadHistory() } else newTransaction()
    }

    fun newTransaction() {
        // Builds a new header with a random id, a number from IdGenerator, the fixed customer
        // "000"/"RESERVED", zero amounts and the session user as creator, then clears the cart and
        // the item inputs.
        scope.launch {
            val newId = UUID.randomUUID().toString()
            val newNo = IdGenerator.generateTrxNo(TransactionType.RETUR_PENJUALAN)
            val h = ReturJualHeadModel(
                id = newId,
                noTrx = newNo,
                kodeCustomer = "000",
                namaCustomer = "RESERVED",
                nominal = 0.0,
                tunai = 0.0,
                nonTunai = 0.0,
                createdBy = sessionManager.userId
            )
            
            state = state.copy(
                returHead = h,
                cartItems = emptyList(),
                inputKodeBrg = "",
                inputQty = 1.0,
                inputHarga = 0.0,
                selectedBarang = null
            )
            // Runs inside the launched coroutine, so focus moves to the barcode field only after
            // the new header is in state.
            updateFocusTarget(ReturJualState.FocusTarget.Barcode)
        }
    }

    fun onPageChange(page: Int) {
        state = state.copy(currentPage = page)
        scope.launch { loadHistory() }
    }

    /**
     * Only stores the term; the history is reloaded when something else launches loadHistory.
     */
    fun onSearchTermChange(value: String) {
        state = state.copy(searchTerm = value)
    }

    fun onDateFilterChange(filter: String) {
        // A new filter moves back to page 1, because the old page number may not exist under the
        // new range.
        state = state.copy(
            currentPage = 1, // Reset to first page
            historyDateFilter = filter
        )
        scope.launch { loadHistory() }
    }

    fun onStartDateChange(date: String) {
        state = state.copy(currentPage = 1, historyStartDate = date)
        // Start and end dates are always stored, but they trigger a reload only while the "Custom"
        // filter is active; under other filters they just wait for later use.
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    fun onEndDateChange(date: String) {
        state = state.copy(currentPage = 1, historyEndDate = date)
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    fun onKodeInputChange(value: String) {
        state = state.copy(inputKodeBrg = value)
    }

    /**
     * A blank code (from the argument or, when that is null, from inputKodeBrg) opens the item
     * search dialog instead of a lookup.
     */
    fun checkBarang(kode: String? = null) {
        val targetKode = kode ?: state.inputKodeBrg
        if (targetKode.isBlank()) {
            openFindBarang()
            return
        }

        scope.launch {
            try {
                var targetBarang: v_BarangModel? = null
                var checkSatuan = ""

                // Check Master Barang
                val masterBarang = barangRepository.getBarangByKode(targetKode)?.toVModel()
                // Lookup order: master item by kode first; only if that fails, the code is treated
                // as a multi-price barcode whose kode is then looked up in the master.
                if (masterBarang != null) {
                    targetBarang = masterBarang
                } else {
                    // Check MultiPrice Barcode
                    val multiPrice = barangRepository.getMultiPriceByBarcode(targetKode).firstOrNull()
                    if (multiPrice != null) {
                        targetBarang = multiPrice.kode?.let { barangRepository.getBarangByKode(it)?.toVModel() }
                        // Remembers the unit of the matched barcode so the line below can start
                        // with that unit instead of the item's own satuan.
                        checkSatuan = multiPrice.satuan.toString()
                    }
                }

                if (targetBarang == null) {
                    state = state.copy(toastMessage = "Barang tidak ditemukan", toastLevel = ToastLevel.Warning)
                    openFindBarang()
                    return@launch
                }

                // Load the multi-price units and decide the next focus target
                val multiList = barangRepository.getMultiPriceByBarang(targetBarang.kode)
                val targetSat = checkSatuan.ifBlank { targetBarang.satuan ?: "" }

                var qty = 1.0
                var harga = targetBarang.harga ?: 0.0

                // When the starting unit differs from the base unit, the price is scaled by that
                // unit's qty; for example, base harga 2000 and unit qty 12 give inputHarga 24000
                // and konversi 12. With a base unit, konversi stays 1, and focus then goes to the
                // unit selector if any multi-price units exist, else to quantity.
                if (targetSat != targetBarang.satuan) {
                    val mp = multiList.find { it.satuan == targetSat }
                    if (mp != null) {
                        qty = mp.qty ?: 1.0
                        harga = (targetBarang.harga ?: 0.0) * qty
                    }
                }

                // Update state and move focus
                state = state.copy(
                    inputKodeBrg = targetBarang.kode,
                    inputQty = 1.0,
                    inputHarga = harga,
                    selectedBarang = targetBarang,
                    listMultiPrice = multiList,
                    konversi = qty,
                    satuan2 = targetSat,
                    focusRequesterTarget = if (multiList.isNotEmpty()) ReturJualState.FocusTarget.Satuan else ReturJualState.FocusTarget.Qty
                )

            } catch (e: Exception) {
                // Any repository failure leaves the inputs as they were and only shows the
                // message.
                state = state.copy(toastMessage = "Error: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
    }

    /**
     * Closes the search dialog and reruns the full lookup by the chosen item's kode, so units and
     * price come from the same path as a typed code.
     */
    fun onBarangSelected(barang: v_BarangModel) {
        state = state.copy(showFindBarangModal = false)
        checkBarang(barang.kode)
    }

    /**
     * Without a selected item there is nothing to convert, so the call is ignored.
     */
    fun onSatuanChange(satuan: String) {
        val b = state.selectedBarang ?: return

        if (satuan != b.satuan) {
            val m = state.listMultiPrice.find { it.satuan == satuan }
            // A unit that is neither the base unit nor in listMultiPrice leaves price, konversi
            // and satuan2 unchanged.
            if (m != null) {
                val conv = m.qty ?: 1.0
                state = state.copy(
                    inputHarga = (b.harga ?: 0.0) * conv,
                    konversi = conv,
                    satuan2 = satuan
                )
            }
        } else {
             state = state.copy(
                inputHarga = b.harga ?: 0.0,
                konversi = 1.0,
                satuan2 = satuan
            )
        }
    }

    fun onQtyChange(value: Double) {
        state = state.copy(inputQty = value)
    }

    fun onHargaChange(value: Double) {
        state = state.copy(inputHarga = value)
    }

    /**
     * A kode not found in listCustomer still sets the kode, with nama falling back to "RESERVED".
     */
    fun onCustomerChange(kode: String) {
        val nama = state.listCustomer.find { it.kode == kode }?.nama ?: "RESERVED"
        state = state.copy(
            returHead = state.returHead.copy(
                kodeCustomer = kode,
                namaCustomer = nama
            )
        )
    }

    fun onLokasiChange(kode: String) {
        state = state.copy(selectedLokasi = kode)
    }

    /**
     * Lines are merged by kodeBarang and satuan2 together, so the same item in two units gives two
     * cart lines.
     */
    fun addItem() {
        val b = state.selectedBarang ?: return
        // If the item already exists in the cart, we increase its quantity.

        val existing = state.cartItems.find { it.kodeBarang == b.kode && it.satuan2 == state.satuan2 }

        // qty is held in base units and harga per base unit. Example: an existing line with qty 24
        // and harga 2000, plus inputQty 1 at konversi 12, gives qty 36 and total 72000.
        if (existing != null) {
            val newQty = (existing.qty ?: 0.0) + (state.inputQty * state.konversi)
            val newTotal = newQty * (existing.harga ?: 0.0)
            val updatedItem = existing.copy(
                qty = newQty,
                total = newTotal,
                subHarga = newTotal,
                totalHpp = newQty * (b.hpp ?: 0.0)
            )
            state = state.copy(
                cartItems = state.cartItems.map { if (it.id == existing.id) updatedItem else it }
            )
        } else {
            val now = DateTimeUtils.getCurrentDateTimeString()
            // A new line converts the input to base units: inputQty 2, konversi 12 and inputHarga
            // 24000 give qty 24, harga 2000 and total 48000; nomor is one above the highest nomor
            // in the cart.
            val newItem = ReturJualModel(
                id = UUID.randomUUID().toString(),
                noTrx = state.returHead.noTrx,
                tanggal = now,
                nomor = (state.cartItems.maxOfOrNull { it.nomor } ?: 0) + 1,
                kodeBarang = b.kode,
                namaBarang = b.nama,
                qty = state.inputQty * state.konversi,
                satuan = b.satuan,
                harga = state.inputHarga / state.konversi,
                total = state.inputHarga * state.inputQty,
                subHarga = state.inputHarga * state.inputQty,
                kodeLokasi = state.selectedLokasi,
                totalHpp = (b.hpp ?: 0.0) * state.inputQty * state.konversi,
                satuan2 = state.satuan2,
                konversi = state.konversi
            )
            state = state.copy(cartItems = state.cartItems + newItem)
        }

        // Order matters: the inputs are cleared only after the line has been built from them, and
        // the payment split is reclamped after the cart change so it fits the new grand total.
        resetInput()
        refreshPaymentFields()
        updateFocusTarget(ReturJualState.FocusTarget.Barcode)
    }

    /**
     * konversi and satuan2 are not cleared here; they keep their values until the next checkBarang
     * or onSatuanChange sets them.
     */
    private fun resetInput() {
        state = state.copy(
            inputKodeBrg = "",
            inputQty = 1.0,
            inputHarga = 0.0,
            selectedBarang = null,
            listMultiPrice = emptyList()
        )
        // Focus is handled by caller (addItem)
    }

    fun onNonTunaiChange(value: Double) {
        // Clamp the non-cash part to [0, grand total]; the remainder is cash.
        val total = state.grandTotal
        // NaN is checked first because every comparison with NaN is false, so it would otherwise
        // pass through the else branch.
        val safeValue = when {
            value.isNaN() -> 0.0
            value < 0.0 -> 0.0
            value > total -> total
            else -> value
        }

        // Example: with grand total 50000, an input of 60000 gives nonTunai 50000 and tunai 0, and
        // an input of -5 gives nonTunai 0 and tunai 50000.
        val tunai = (total - safeValue)
        val newHead = state.returHead.copy(
            nominal = total,
            tunai = tunai,
            nonTunai = safeValue
        )

        state = state.copy(
            returHead = newHead
        )
    }

    /**
     * Keeps the user's nonTunai but reclamps it to the current grand total; for example, nonTunai
     * 30000 after a removal drops the total to 20000 becomes nonTunai 20000 and tunai 0.
     */
    private fun refreshPaymentFields() {
        val nominal = state.grandTotal
        val currentNonTunai = state.returHead.nonTunai ?: 0.0
        val safeNonTunai = when {
            currentNonTunai < 0.0 -> 0.0
            currentNonTunai > nominal -> nominal
            else -> currentNonTunai
        }

        val tunai = (nominal - safeNonTunai)

        state = state.copy(
            returHead = state.returHead.copy(
                nominal = nominal,
                tunai = tunai,
                nonTunai = safeNonTunai
            )
        )
    }

    /**
     * index must be a valid cart position, or removeAt throws IndexOutOfBoundsException; the other
     * lines keep their nomor values.
     */
    fun removeItem(index: Int) {
        val newList = state.cartItems.toMutableList()
        newList.removeAt(index)
        state = state.copy(cartItems = newList)
        refreshPaymentFields()
    }

    /**
     * An empty cart is ignored. Header and lines are built from state before the coroutine starts,
     * so later edits do not change what is saved.
     */
    fun saveTransaction() {
        if (state.cartItems.isEmpty()) return
        state = state.copy(isSaving = true)
        val now = DateTimeUtils.getCurrentDateTimeString()
        val trxId = state.returHead.noTrx

        // Ensure header totals/payment are consistent with current cart before saving.
        val nominal = state.grandTotal
        val nonTunai = (state.returHead.nonTunai ?: 0.0)
        val tunai = (nominal - nonTunai)

        val head = state.returHead.copy(
            tanggal = now,
            nominal = nominal,
            tunai = tunai,
            nonTunai = nonTunai
        )

        // Every line gets the header's noTrx so the lines match the saved header.
        val items = state.cartItems.map { it.copy(noTrx = trxId) }

        scope.launch {
            try {
                // If this throws, the drawer, sync, view switch and success toast are all skipped,
                // and only the error toast and the isSaving reset run.
                returJualRepository.saveTransaction(head, items)

                // Open cash drawer if payment was cash (best-effort, won't rollback)
                try {
                    // Runs only after a successful save and receives the header's tunai amount;
                    // its errors are swallowed so the saved data still counts as saved.
                    PeripheralManager.openCashDrawerIfConfigured(
                        head.tunai ?: 0.0,
                        sessionManager
                    )
                } catch (_: Exception) {
                    // Ignore hardware errors to ensure data persistence
                }
                
                // Trigger background sync
                scope.launch {
                    // Launched as a separate child job, so the toast and view switch do not wait
                    // for it; with one coroutine at a time it runs when this job suspends or ends.
                    syncWithErrorTracking(
                        syncAction = { repositorySwitcher.getHybridRepository().syncAll() },
                        onSuccess = { println("Background sync completed") },
                        errorTag = "BackgroundSync"
                    )
                }

                state = state.copy(
                    toastMessage = "Retur berhasil disimpan",
                    toastLevel = ToastLevel.Success
                )
                // The save is started from the entry view, so this switch shows history and queues
                // loadHistory.
                toggleView()
            } catch (e: Exception) {
                state = state.copy(toastMessage = "Error: ${e.message}", toastLevel = ToastLevel.Danger)
            } finally {
                // Runs on success and failure alike, so the saving flag cannot stay set after an
                // exception.
                state = state.copy(isSaving = false)
            }
        }
    }

    /**
     * The whole delete, including setting isSaving, runs only after checkAuthorization allows it,
     * either at once or later from confirmAuth.
     */
    fun deleteHistory(item: ReturJualHeadModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                try {
                    returJualRepository.softDeleteTransaction(item.noTrx)
                    try {
                        // Unlike in saveTransaction, the sync is awaited here before the history
                        // reloads, and its failures are swallowed so the delete still reports
                        // success.
                        syncWithErrorTracking(
                            syncAction = { repositorySwitcher.getHybridRepository().syncAll() },
                            onSuccess = { println("Background sync completed") },
                            errorTag = "BackgroundSync"
                        )
                    } catch (_: Exception) {}
                    // Reloads the current page so the deleted entry and totalSum update before the
                    // toast is shown.
                    loadHistory()
                    state = state.copy(toastMessage = "Data berhasil dihapus", toastLevel = ToastLevel.Success)
                } catch (e: Exception) {
                    state = state.copy(toastMessage = e.message ?: "Gagal hapus", toastLevel = ToastLevel.Danger)
                } finally {
                    state = state.copy(isSaving = false)
                }
            }
        }
    }

    /**
     * Mirrors deleteHistory with undeleteTransaction and its own messages, behind the same
     * authorization step.
     */
    fun undeleteHistory(item: ReturJualHeadModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                try {
                    returJualRepository.undeleteTransaction(item.noTrx)
                    try {
                        syncWithErrorTracking(
                            syncAction = { repositorySwitcher.getHybridRepository().syncAll() },
                            onSuccess = { println("Background sync completed") },
                            errorTag = "BackgroundSync"
                        )
                    } catch (_: Exception) {}
                    loadHistory()
                    state = state.copy(toastMessage = "Data berhasil dibatalkan", toastLevel = ToastLevel.Success)
                } catch (e: Exception) {
                    state = state.copy(toastMessage = e.message ?: "Gagal batal hapus", toastLevel = ToastLevel.Danger)
                } finally {
                    state = state.copy(isSaving = false)
                }
            }
        }
    }

    /**
     * Expanding the entry that is already expanded collapses it; only one entry is expanded at a
     * time.
     */
    fun onHistoryExpand(noTrx: String) {
        val currentExpanded = state.expandedNoTrx
        if (currentExpanded == noTrx) {
            state = state.copy(expandedNoTrx = null)
        } else {
            state = state.copy(expandedNoTrx = noTrx)
            // Details are fetched once per noTrx and cached in expandedDetails, so collapsing and
            // expanding again costs no repository call.
            if (!state.expandedDetails.containsKey(noTrx)) {
                scope.launch {
                    try {
                        val details = returJualRepository.getDetails(noTrx)
                        // A null result is cached as an empty list, so that entry is not fetched
                        // again either.
                        state = state.copy(expandedDetails = state.expandedDetails + (noTrx to (details ?: emptyList())))
                    } catch (e: Exception) {
                        println("Error loading details: ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * Clearing the message lets the UI show each toast once; toastLevel is left as it was.
     */
    fun consumeToast() {
        state = state.copy(toastMessage = null)
    }

    // --- FOCUS MANAGEMENT (Normalized to State) ---
    fun resetFocus() {
        state = state.copy(focusRequesterTarget = ReturJualState.FocusTarget.None)
    }

    /**
     * Accepts null as well as None, so callers can pass either.
     */
    fun updateFocusTarget(target: ReturJualState.FocusTarget?) {
        state = state.copy(focusRequesterTarget = target)
    }

    // --- CUSTOMER SELECTOR ACTIONS ---
    fun toggleCustomerInfo() {
        state = state.copy(isCustomerInfoExpanded = !state.isCustomerInfoExpanded)
    }

    fun openFindBarang() {
        state = state.copy(showFindBarangModal = true)
    }

    fun closeFindBarang() {
        state = state.copy(showFindBarangModal = false)
    }

    // --- AUTH ACTIONS ---
    fun checkAuthorization(action: () -> Unit) {
        // A session whose access right passes hasPermission for "Editing" runs the action
        // immediately on the caller's thread, without the dialog.
        val hakAksesName = sessionManager.currentHakAkses
        if (hakAksesName != null && hasPermission(hakAksesName, "Editing")) {
            action()
        } else {
            // Otherwise the action is parked, and the dialog is filled in a coroutine.
            pendingAuthAction = action
            scope.launch {
                val users = userRepository.getAllUsers()
                val hakAkses = hakAksesRepository.getAllHakAkses()
                // Only users whose level matches a hakAkses entry that has "Editing" are offered;
                // a null user level is compared as an empty string.
                val allowedHakAkses = hakAkses.filter { it.hasPermission("Editing") }.map { it.level }
                val authUsers = users.filter { allowedHakAkses.contains(it.level ?: "") }

                state = state.copy(
                    authState = state.authState.copy(
                        isAuthVisible = true,
                        authUsers = authUsers.map {
                            // Each offered user is copied into a new UserEntity with an empty
                            // string as the fourth argument and 0 as the last; the first user is
                            // preselected.
                            UserEntity(it.id, it.userId, it.userName, "", it.level, it.rowVersion, it.isDeleted, 0)
                        },
                        selectedAuthUser = authUsers.firstOrNull()?.let {
                            UserEntity(it.id, it.userId, it.userName, "", it.level, it.rowVersion, it.isDeleted, 0)
                        },
                        authPasswordInput = "",
                        authErrorMessage = null
                    )
                )
            }
        }
    }
    fun onAuthUserSelected(user: UserEntity) {
        state = state.copy(
            authState = state.authState.copy(selectedAuthUser = user)
        )
    }

    fun onAuthPasswordChange(value: String) {
        state = state.copy(
            authState = state.authState.copy(authPasswordInput = value)
        )
    }

    /**
     * Dismissing discards the parked action, so it never runs.
     */
    fun closeAuth() {
        state = state.copy(authState = state.authState.copy(isAuthVisible = false))
        pendingAuthAction = null
    }

    /**
     * Without a selected user nothing happens; a non-null result from validateUser counts as a
     * correct password.
     */
    fun confirmAuth() {
        val selectedUser = state.authState.selectedAuthUser ?: return
        scope.launch {
            if (userRepository.validateUser(selectedUser.userName, state.authState.authPasswordInput) != null) {
                // The action is taken and cleared before it is invoked, so it runs once and runs
                // inside this coroutine; a wrong password only sets the error text and keeps the
                // dialog open.
                val action = pendingAuthAction
                state = state.copy(authState = state.authState.copy(isAuthVisible = false))
                pendingAuthAction = null
                action?.invoke()
            } else {
                state = state.copy(
                    authState = state.authState.copy(authErrorMessage = "Password salah")
                )
            }
        }
    }
}
