/*
 * Runs the purchase screen: every handler replaces one immutable PembelianState with a modified
 * copy, which the UI observes through Compose state. Suppliers and locations load once at start;
 * scanning or picking a barang fills the input fields, and addItem turns them into BeliDetailModel
 * cart lines. A changed unit cost can first queue barang and multi-price updates. saveTransaction
 * sends the head, the renumbered lines and those queued updates to beliRepository in one call. A
 * paged, date-filtered history list can reopen a purchase into the form, and edits and deletes go
 * through an "Editing" permission check that can fall back to another user's password.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.transaksi.pembelian.PembelianState.FocusTarget
import snr.keikopos.feature.transaksi.pembelian.newTransaction as newPembelianTransaction
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.hardware.PeripheralManager
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/**
 * Building the view model immediately launches the supplier and location loads and a fresh
 * transaction on its own scope, so the repositories behind the switcher must be ready by then.
 */
class PembelianViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    internal val sessionManager: SessionManager,
) {
    // One coroutine at a time, so the state copies of parallel loads do not overwrite each other.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    /**
     * Each repository is a getter, so every access asks repositorySwitcher again and uses
     * whichever repository it returns at that moment.
     */
    internal val beliRepository get() = repositorySwitcher.beliRepository

    /**
     * The internal setter lets package code such as UndeleteHistoryTransaction, which receives
     * this view model, write the state directly.
     */
    var state by mutableStateOf(PembelianState())
        internal set

    private val supplierRepository get() = repositorySwitcher.supplierRepository
    private val lokasiRepository get() = repositorySwitcher.lokasiRepository
    internal val barangRepository get() = repositorySwitcher.barangRepository
    private val userRepository get() = repositorySwitcher.userRepository
    private val hakAksesRepository get() = repositorySwitcher.hakAksesRepository

    /**
     * Holds only the latest action waiting for password confirmation; a second request replaces
     * it, and closeAuth or a successful confirmAuth clears it.
     */
    private var pendingAuthAction: (() -> Unit)? = null

    init {
        loadInitialData()
        newTransaction()
    }

    /**
     * Both loads run one after the other in a single coroutine; a supplier failure is caught
     * inside loadSuppliers, so the locations still load.
     */
    private fun loadInitialData() {
        scope.launch {
            loadSuppliers()
            loadLokasi()
        }
    }

    /**
     * Reads the filter, page and search term from the current state at call time, so callers set
     * those fields before launching it; without a session email it returns without touching the
     * existing results.
     */
    suspend fun loadHistory() {
        state = state.copy(isRefreshingHistory = true)
        try {
            if (sessionManager.muEmail == null) {
                state = state.copy(isRefreshingHistory = false)
                return
            }
            
            // The date range is resolved relative to today in the device's default time zone, from
            // the filter label plus the custom start and end strings.
            val tz = TimeZone.currentSystemDefault()
            val today = Clock.System.now().toLocalDateTime(tz).date
            
            val filterEnum = mapLabelToDateFilter(state.historyDateFilter)
            val dateRange = resolveDateRange(
                filterEnum, 
                today, 
                state.historyStartDate, 
                state.historyEndDate
            )

            // Fetch paged history from repository
            val result = beliRepository.getRecentPurchases(
                page = state.currentPage,
                pageSize = 15,
                term = state.searchTerm,
                startDate = dateRange.from,
                endDate = dateRange.to
            )

            // A null result only clears the refresh flag, so the previously shown page stays
            // visible.
            if (result != null) {
                // Items keep their own number
                val sortedItems = result.items?.sortedWith(BeliHeadTanggalDescendingComparator())
                val sortedResult = result.copy(items = sortedItems)

                state = state.copy(
                    historyResult = sortedResult,
                    isRefreshingHistory = false
                )
                
                // Calculate summaries for the loaded page
                val items = sortedResult.items ?: emptyList()
                // The totals cover only the rows of this page, not the whole filtered range, and
                // skip rows marked deleted.
                val activeItems = items.filter { !it.isDeleted }
                // Example: total 100,000 with discAkhir 10,000 adds 90,000; tunai 50,000 plus
                // nonTunai 20,000 adds 70,000 to paidSum; a negative sisaAkhir adds 0 to the debt
                // sum.
                val totalSum = activeItems.sumOf { (it.total ?: 0.0) - (it.discAkhir ?: 0.0) }
                val paidSum = activeItems.sumOf { (it.tunai ?: 0.0) + (it.nonTunai ?: 0.0) }
                val debtSum = activeItems.sumOf { (it.sisaAkhir ?: 0.0).coerceAtLeast(0.0) }
                
                state = state.copy(
                    totalHistorySum = totalSum,
                    totalPaidSum = paidSum,
                    totalUnpaidSum = debtSum,
                )
            } else {
                state = state.copy(isRefreshingHistory = false)
            }
        } catch (e: Exception) {
            // On failure the previous historyResult and sums are left as they were; only the toast
            // and the refresh flag change.
            state = state.copy(
                errorMessage = "Gagal memuat riwayat: ${e.message}",
                errorLevel = ToastLevel.Danger,
                isRefreshingHistory = false,
            )
        }
    }

    /**
     * first() takes just the current emission of the supplier flow, so later changes to suppliers
     * do not reach listSupplier until this runs again.
     */
    private suspend fun loadSuppliers() {
        try {
            val list = supplierRepository.getSupplierFlow().first()
            state = state.copy(listSupplier = list)
        } catch (e: Exception) {
            state = state.copy(errorMessage = "Gagal memuat supplier: ${e.message}", errorLevel = ToastLevel.Danger)
        }
    }

    /**
     * An empty list leaves both listLokasi and selectedLokasi unchanged; otherwise the first
     * location becomes the selection, and "TK" is used only when its kode is null.
     */
    private suspend fun loadLokasi() {
        try {
            val list = lokasiRepository.getLokasiList()
            if (list.isNotEmpty()) {
                state = state.copy(
                    listLokasi = list,
                    selectedLokasi = list.firstOrNull()?.kode ?: "TK",
                )
            }
        } catch (e: Exception) {
            // Location failures are only printed and show no toast to the user.
            println("Error load lokasi: ${e.message}")
        }
    }

    /**
     * Typing a search term neither reloads nor resets the page; the term applies on the next
     * loadHistory.
     */
    fun onSearchTermChange(value: String) { state = state.copy(searchTerm = value) }
    /**
     * Changing the filter or a custom date resets to page 1, but a start or end date reloads only
     * while the filter label is "Custom".
     */
    fun onDateFilterChange(filter: String) { state = state.copy(historyDateFilter = filter, currentPage = 1); scope.launch { loadHistory() } }
    fun onStartDateChange(date: String) { state = state.copy(historyStartDate = date, currentPage = 1); if (state.historyDateFilter == "Custom") scope.launch { loadHistory() } }
    fun onEndDateChange(date: String) { state = state.copy(historyEndDate = date, currentPage = 1); if (state.historyDateFilter == "Custom") scope.launch { loadHistory() } }

    fun onPageChange(page: Int) {
        state = state.copy(currentPage = page)
        scope.launch { loadHistory() }
    }

    /**
     * Showing the list reloads the history; switching back to the form always starts a new
     * transaction, which discards the current cart.
     */
    fun toggleView() {
        state = state.copy(showList = !state.showList)
        if (state.showList) {
            scope.launch { loadHistory() }
        } else newTransaction()
    }

    /**
     * newPembelianTransaction runs first, and its beliHead is then stamped with the current
     * date-time and date, while the cart, pending price updates and barang input are cleared.
     */
    private fun newTransaction() = scope.launch {
        sessionManager.muEmail ?: return@launch
        newPembelianTransaction()
        state = state.copy(
            beliHead = state.beliHead.copy(
                tanggal = DateTimeUtils.getCurrentDateTimeString(),
                jthTempo = DateTimeUtils.getCurrentDate(),
            ),
            pendingBarangUpdates = emptyList(),
            pendingBarangMultiPriceUpdates = emptyList(),
            cartItems = emptyList(),
            selectedBarang = null,
            inputKodeBrg = "",
            showFindBarang = false,
            errorMessage = null,
        )
    }

    /**
     * A kode missing from listSupplier is still stored, with the name "RESERVED".
     */
    fun onSupplierChange(kode: String) {
        val supplier = state.listSupplier.find { it.kode == kode }
        state = state.copy(beliHead = state.beliHead.copy(
            kodeSupplier = kode,
            namaSupplier = supplier?.nama ?: "RESERVED",
        ))
    }

    fun onLokasiChange(kode: String) { state = state.copy(selectedLokasi = kode) }
    fun onKodeInputChange(value: String) { state = state.copy(inputKodeBrg = value) }
    fun resetFocus() { state = state.copy(focusTarget = FocusTarget.None) }

    /**
     * An explicit kode takes precedence over the typed one; a blank code returns silently with no
     * message.
     */
    fun checkBarang(kode: String? = null) {
        val searchKode = kode ?: state.inputKodeBrg
        if (searchKode.isBlank()) return
        scope.launch {
            try {
                val barang = barangRepository.getBarangByKode(searchKode)
                if (barang != null) {
                    val multiList = barang.multiPrices ?: emptyList()
                    // initialHPP keeps the stored per-unit cost so addItem can later detect an
                    // edited price; focus goes to the unit picker only when the barang has multi
                    // prices.
                    state = state.copy(
                        inputKodeBrg = barang.kode,
                        selectedBarang = barang,
                        listMultiPrice = multiList,
                        satuan2 = barang.satuan,
                        inputQty = 1.0,
                        konversi = 1.0,
                        inputHPP = barang.hpp ?: 0.0,
                        inputDiscount = 0.0,
                        initialHPP = barang.hpp ?: 0.0,
                        focusTarget = if (multiList.isNotEmpty()) FocusTarget.Satuan else FocusTarget.Qty,
                    )
                } else {
                    // pendingBarcode carries the unknown code to the add-barang dialog, whereas
                    // openAddBarang opens that dialog with no code.
                    state = state.copy(
                        errorMessage = "Barang tidak ditemukan",
                        errorLevel = ToastLevel.Warning,
                        showAddBarangWarning = true,
                        pendingBarcode = searchKode,
                    )
                }
            } catch (e: Exception) {
                state = state.copy(
                    errorMessage = "Error: ${e.message}",
                    errorLevel = ToastLevel.Danger,
                )
            }
        }
    }

    fun openFindBarang() { state = state.copy(showFindBarang = true) }
    fun closeFindBarang() { state = state.copy(showFindBarang = false) }
    fun openFindSupplier() { state = state.copy(showFindSupplier = true) }
    fun closeFindSupplier() { state = state.copy(showFindSupplier = false) }
    fun openAddBarang() { state = state.copy(showAddBarangWarning = true, pendingBarcode = null) }
    fun closeAddBarang() { state = state.copy(showAddBarangWarning = false, pendingBarcode = null) }

    fun onSupplierSelected(supplier: SupplierModel) {
        state = state.copy(
            showFindSupplier = false,
            beliHead = state.beliHead.copy(
                kodeSupplier = supplier.kode,
                namaSupplier = supplier.nama,
            ),
        )
        updateFocusTarget(FocusTarget.Barcode)
    }

    /**
     * Picking from the search dialog follows the same path as a scan, so the same fields and focus
     * rules apply.
     */
    fun onBarangSelected(barang: v_BarangModel) {
        state = state.copy(showFindBarang = false)
        checkBarang(barang.kode)
    }

    /**
     * The base unit resets the conversion to 1; another unit takes its multi-price qty as
     * conversion and scales the cost. Example: hpp 2,000 and a unit with qty 12 give konversi 12
     * and inputHPP 24,000. An unknown unit changes nothing.
     */
    fun onSatuanChange(satuan: String) {
        val barang = state.selectedBarang ?: return
        if (satuan == barang.satuan) {
            state = state.copy(satuan2 = satuan, konversi = 1.0, inputHPP = barang.hpp ?: 0.0)
        } else {
            val multi = state.listMultiPrice.find { it.satuan == satuan }
            if (multi != null) {
                state = state.copy(
                    satuan2 = satuan,
                    konversi = multi.qty ?: 1.0,
                    inputHPP = (barang.hpp ?: 0.0) * (multi.qty ?: 1.0),
                )
            }
        }
    }

    fun onQtyChange(value: Double) { state = state.copy(inputQty = value) }
    fun onHPPChange(value: Double) { state = state.copy(inputHPP = value) }
    fun onDiscountChange(value: Double) { state = state.copy(inputDiscount = value) }

    fun onDiscAkhirChange(value: Double) {
        state = state.copy(beliHead = state.beliHead.copy(discAkhir = value))
    }

    fun onTunaiChange(value: Double) {
        state = state.copy(beliHead = state.beliHead.copy(tunai = value))
    }

    fun onNonTunaiChange(value: Double) {
        state = state.copy(beliHead = state.beliHead.copy(nonTunai = value))
    }

    /**
     * Number of days added to the purchase day to form jthTempo when saveTransaction finds a
     * remaining balance.
     */
    fun onJatuhTempoDaysChange(value: Int) {
        state = state.copy(inputJatuhTempoDays = value)
    }

    fun updateFocusTarget(target: FocusTarget?) {
        state = state.copy(focusTarget = target)
    }

    /**
     * Queues a cost and selling-price change that is sent only with the saved transaction; the
     * cart line is added in finally, so it is added even when queuing fails.
     */
    fun executeUpdateBarang(hargaUtama: Double, multiPriceList: List<BarangMultiPriceModel>) {
        val barang = state.selectedBarang ?: return
        scope.launch {
            try {
                // The entered cost is per chosen unit, so it is divided back to base units.
                // Example: inputHPP 24,000 with konversi 12 stores hpp 2,000.
                val hppPerUnit = state.inputHPP / state.konversi
                val now = DateTimeUtils.getCurrentDateTimeString()
                val updatedBarang = barang.copy(
                    hpp = hppPerUnit,
                    harga = hargaUtama,
                    lastModifiedDate = now
                )
                
                // Add to pending updates for payload
                val updatedUpdates = (state.pendingBarangUpdates + updatedBarang)
                
                // Append the multi prices that carry a price
                val existingMulti = state.pendingBarangMultiPriceUpdates.toMutableList()
                // Multi prices without a harga are left out of the payload.
                multiPriceList.forEach { mp ->
                    if (mp.harga != null) {
                        existingMulti.add(mp)
                    }
                }

                state = state.copy(
                    pendingBarangUpdates = updatedUpdates,
                    pendingBarangMultiPriceUpdates = existingMulti,
                    errorMessage = "Perubahan harga disimpan ke payload transaksi",
                    errorLevel = ToastLevel.Info,
                    showPriceUpdateModal = false,
                )
            } catch (e: Exception) {
                state = state.copy(errorMessage = "Error update harga: ${e.message}", errorLevel = ToastLevel.Danger, showPriceUpdateModal = false)
            } finally {
                // Proceed to add item to cart after update
                addItemToCart()
            }
        }
    }

    /**
     * Compares the per-unit cost with the cost loaded in checkBarang. Example: initialHPP 2,000,
     * inputHPP 25,200 and konversi 12 give 2,100, so the price dialog opens prefilled with the
     * current selling price instead of adding the line.
     */
    fun addItem() {
        val barang = state.selectedBarang ?: return
        // Check for HPP difference
        val currentHPPPerUnit = state.inputHPP / state.konversi
        // This is an exact Double comparison, so any difference at all opens the dialog.
        if (currentHPPPerUnit != state.initialHPP) {
            state = state.copy(
                showPriceUpdateModal = true,
                hargaJualInput = barang.harga ?: 0.0,
            )
            return
        }
        addItemToCart()
    }

    /**
     * Each way out of the price dialog (this, closePriceUpdateModal, executeUpdateBarang) still
     * ends in addItemToCart.
     */
    fun addWithoutUpdate() {
        state = state.copy(showPriceUpdateModal = false)
        addItemToCart()
    }

    /**
     * A line is merged only when both kodeBarang and the chosen unit match; the same barang in
     * another unit becomes a separate line.
     */
    private fun addItemToCart() {
        val barang = state.selectedBarang ?: return
        val existing = state.cartItems.find { it.kodeBarang == barang.kode && it.satuan2 == state.satuan2 }
        
        if (existing != null) {
            // Quantities are kept in base units. Example: an existing 24 plus 2 more boxes of 12
            // gives 48, and the subtotal is rebuilt as stored hpp times 48 minus the summed
            // discounts.
            val newQty = (existing.qty ?: 0.0) + (state.inputQty * state.konversi)
            val newSubDiscount = (existing.subDiscount ?: 0.0) + state.inputDiscount
            val newItem = existing.copy(
                qty = newQty,
                subTotal = (existing.hpp ?: 0.0) * newQty - newSubDiscount,
                subDiscount = newSubDiscount,
            )
            // Matching by identity replaces only the line found above, even if another line holds
            // equal values.
            state = state.copy(
                cartItems = state.cartItems.map { if (it === existing) newItem else it },
            )
        } else {
            // The id and idx set here are provisional; saveTransaction renumbers every line and
            // rebuilds its id from the transaction number.
            val newItem = BeliDetailModel(
                id = "${sessionManager.id ?: ""}${state.beliHead.noTrx ?: ""}",
                noTrx = state.beliHead.noTrx,
                idx = state.cartItems.size + 1,
                tglTrans = DateTimeUtils.getCurrentDateTimeString(),
                kodeBarang = barang.kode,
                namaBarang = barang.nama,
                hpp = state.inputHPP / state.konversi, // Record per-unit HPP
                qty = state.inputQty * state.konversi, // Record total qty in base units
                satuan = barang.satuan,
                satuan2 = state.satuan2,
                konversi = state.konversi,
                subDiscount = state.inputDiscount,
                subTotal = (state.inputHPP * state.inputQty) - state.inputDiscount,
                lokasiKode = state.selectedLokasi,
            )
            state = state.copy(cartItems = state.cartItems + newItem)
        }
        resetInput()
        updateFocusTarget(FocusTarget.Barcode)
    }

    /**
     * satuan2, konversi and initialHPP are left as they are; the next checkBarang overwrites them.
     */
    private fun resetInput() {
        state = state.copy(
            inputKodeBrg = "",
            selectedBarang = null,
            listMultiPrice = emptyList(),
            inputQty = 1.0,
            inputHPP = 0.0,
            inputDiscount = 0.0,
            showPriceUpdateModal = false,
        )
    }

    fun closePriceUpdateModal() {
        state = state.copy(showPriceUpdateModal = false)
        addItemToCart()
    }

    /**
     * removeAt throws IndexOutOfBoundsException for an index outside the cart; removeCartItem
     * checks the bounds first.
     */
    fun removeItem(index: Int) {
        state = state.copy(cartItems = state.cartItems.toMutableList().apply { removeAt(index) })
    }

    fun saveTransaction() {
        if (state.cartItems.isEmpty()) return

        // Supplier "000" may not leave a balance: the save is refused and tunai is prefilled with
        // grandTotal with nonTunai cleared, ready for another attempt.
        if (state.beliHead.kodeSupplier == "000" && state.sisa > 0) {
            state = state.copy(
                errorMessage = "Tidak diizinkan Kurang Bayar",
                errorLevel = ToastLevel.Warning,
                beliHead = state.beliHead.copy(tunai = state.grandTotal, nonTunai = 0.0)
            )
            return
        }

        // isLoading is raised before the email check, and that branch lowers it again.
        state = state.copy(isLoading = true)
        if (sessionManager.muEmail.isNullOrBlank()) {
            state = state.copy(isLoading = false, errorMessage = "Email belum tersedia. Silakan login ulang.", errorLevel = ToastLevel.Danger)
            return
        }

        val tz = TimeZone.currentSystemDefault()
        val today = Clock.System.now().toLocalDateTime(tz).date
        val timestamp = DateTimeUtils.getCurrentDateTimeString()

        val trxNo = state.beliHead.noTrx ?: ""
        // A purchase reopened from the history (stored with its number as id) keeps its date and
        // counts its due days from it.
        val reopened = state.beliHead.id == trxNo
        // take(10) keeps the yyyy-MM-dd part, which LocalDate.parse reads in ISO form; a reopened
        // purchase therefore needs a non-null tanggal.
        val purchaseDay = if (reopened) LocalDate.parse(state.beliHead.tanggal!!.take(10)) else today
        // Example: with a remaining balance and 30 days entered, jthTempo is 30 days after the
        // purchase day; with nothing remaining it is today, even for a reopened purchase.
        val calculatedJthTempo = if (state.sisa > 0) {
            purchaseDay.plus(state.inputJatuhTempoDays, DateTimeUnit.DAY).toString() // YYYY-MM-DD
        } else {
            today.toString()
        }

        // Of a purchase reopened from the history, what payments in Hutang settled stays settled.
        val paidInHutang = (state.beliHead.sisa ?: 0.0) - (state.beliHead.sisaAkhir ?: 0.0)
        val head = state.beliHead.copy(
            id = trxNo,
            tanggal = if (reopened) state.beliHead.tanggal else timestamp,
            jthTempo = calculatedJthTempo,
            total = state.subtotalAll,
            discount = state.discountAll,
            sisa = state.sisa,
            sisaAkhir = state.sisa - paidInHutang,
            lunas = state.sisa - paidInHutang <= 0,
        )

        // Lines are renumbered from 1 in cart order, so removals leave no gaps, and each id
        // becomes the transaction number, a dash and that index.
        val details = state.cartItems.mapIndexed { i, it -> it.copy(idx = i + 1, id = "$trxNo-${i + 1}", noTrx = trxNo) }
        // Empty pending lists are sent as null rather than as empty lists.
        val barangUpdates = state.pendingBarangUpdates.ifEmpty { null }
        val barangMultiPriceUpdates = state.pendingBarangMultiPriceUpdates.ifEmpty { null }

        val payload = PembelianPayload(head, details, barangUpdates, barangMultiPriceUpdates)

        // The head and lines are captured before launching, so edits made while the save runs are
        // not included.
        scope.launch {
            try {
                beliRepository.saveTransaction(
                    head, 
                    payload.details, 
                    payload.barangUpdates, 
                    payload.barangMultiPriceUpdates
                )
                // The history reload is its own coroutine, so a failure there cannot undo the
                // success path below.
                scope.launch { loadHistory() }
                try {
                    // Errors from the cash drawer are swallowed so the saved transaction still
                    // reports success.
                    PeripheralManager.openCashDrawerIfConfigured(head.tunai ?: 0.0, sessionManager)
                } catch (e: Exception) { }
                state = state.copy(errorMessage = "Transaksi berhasil disimpan", errorLevel = ToastLevel.Success)
                // After a save from the form this switches to the list, which launches another
                // history load.
                toggleView()
                scope.launch { uploadUnsyncedNow() }
            } catch (e: Exception) {
                // On failure the cart, head and pending updates stay in place, so the user can
                // retry.
                state = state.copy(errorMessage = "Error: ${e.message}", errorLevel = ToastLevel.Danger)
            } finally {
                state = state.copy(isLoading = false)
            }
        }
    }

    fun consumeToast() { state = state.copy(errorMessage = null) }
    /**
     * Fetched lines are cached under the head's id, or its noTrx when id is blank; a failed fetch
     * caches an empty list rather than showing an error.
     */
    fun openDetail(item: BeliHeadModel) { 
        scope.launch {
            val details = try { beliRepository.getBeliDetails(item.noTrx ?: "") } catch(e: Exception) { null }
            val key = item.id.ifBlank { item.noTrx ?: "" }
            state = state.copy(historyDetails = state.historyDetails + (key to (details ?: emptyList())))
        }
    }
    fun closeDetail() { state = state.copy(showDetailDialog = false) }

    fun editHistory(item: BeliHeadModel) = checkAuthorization { scope.launch { editHistoryTransaction(item) } }

    /**
     * Puts the stored head and its lines back into the form and switches away from the list; any
     * exception, including a date parse failure, becomes a toast.
     */
    internal suspend fun applyHistory(item: BeliHeadModel) {
        try {
            state = state.copy(isRefreshingHistory = true)
            val details = beliRepository.getBeliDetails(item.noTrx ?: "")
            // The due days are recovered from the stored dates. Example: jthTempo 14 days after
            // tanggal gives 14; a null jthTempo gives 0.
            state = state.copy(
                beliHead = item,
                inputJatuhTempoDays = item.jthTempo?.let { LocalDate.parse(item.tanggal!!.take(10)).daysUntil(LocalDate.parse(it.take(10))) } ?: 0,
                cartItems = details,
                showList = false,
                isRefreshingHistory = false,
            )
        } catch(e: Exception) {
            state = state.copy(errorMessage = "Gagal memuat transaksi: ${e.message}", errorLevel = ToastLevel.Danger, isRefreshingHistory = false)
        }
    }

    /**
     * Loading is raised only once authorization has passed, right before the delete coroutine
     * starts.
     */
    fun deleteHistory(item: BeliHeadModel) = checkAuthorization { 
        state = state.copy(isLoading = true)
        scope.launch { deleteHistoryTransaction(item) }
    }

    fun undeleteHistory(item: BeliHeadModel) = checkAuthorization { 
        state = state.copy(isLoading = true)
        scope.launch { UndeleteHistoryTransaction(this@PembelianViewModel, item)() }
    }

    /**
     * With a current level holding "Editing", the action runs at once on the caller's thread;
     * otherwise it is deferred and later runs inside confirmAuth's coroutine.
     */
    fun checkAuthorization(action: () -> Unit) {
        val level = sessionManager.currentHakAkses
        if (level != null && hasPermission(level, "Editing")) {
            action()
        } else {
            pendingAuthAction = action
            scope.launch {
                val allUsers = userRepository.getAllUsers()
                val allHakAkses = hakAksesRepository.getAllHakAkses()
                // Only users whose level is among the levels having "Editing" are offered; a user
                // with a null level is matched against "".
                val authorizedLevels = allHakAkses.filter { it.hasPermission("Editing") }.map { it.level }
                val authUsers = allUsers.filter { authorizedLevels.contains(it.level ?: "") }
                
                state = state.copy(authState = state.authState.copy(
                    isAuthVisible = true,
                    authUsers = authUsers.map { UserEntity(it.id, it.userId, it.userName, "", it.level, it.rowVersion, it.isDeleted, 0) },
                    selectedAuthUser = null,
                    authPasswordInput = "",
                    authErrorMessage = null
                ))
            }
        }
    }

    fun onAuthUserSelected(user: UserEntity) {
        state = state.copy(authState = state.authState.copy(selectedAuthUser = user))
    }

    fun onAuthPasswordChange(value: String) {
        state = state.copy(authState = state.authState.copy(authPasswordInput = value))
    }

    fun closeAuth() {
        state = state.copy(
            authState = state.authState.copy(
                isAuthVisible = false,
            ),
        )
        pendingAuthAction = null
    }

    /**
     * Nothing happens until a user is chosen; the password is read again from userRepository by
     * user id.
     */
    fun confirmAuth() {
        val user = state.authState.selectedAuthUser ?: return
        val input = state.authState.authPasswordInput
        scope.launch {
            val stored = try {
                userRepository.getAllUsers().firstOrNull { it.id == user.id }?.password
            } catch (e: Exception) {
                null
            }
            if (stored != null && stored == input) {
                // The action is taken and the field cleared before invoking it, so the action
                // itself can request a new authorization.
                val action = pendingAuthAction
                state = state.copy(authState = state.authState.copy(isAuthVisible = false))
                pendingAuthAction = null
                action?.invoke()
            } else {
                state = state.copy(authState = state.authState.copy(authErrorMessage = "Password salah"))
            }
        }
    }

    /**
     * Out-of-range indices are ignored; valid ones are handed to the suspending overload with the
     * line captured now.
     */
    fun openEditItem(index: Int) {
        if (index < 0 || index >= state.cartItems.size) return
        val item = state.cartItems[index]
        scope.launch { openEditItem(item, index) }
    }

    fun closeEditItem() {
        state = state.copy(
            showEditItemDialog = false,
            editItemIndex = -1,
        )
    }

    fun onEditQtyChange(value: String) {
        state = state.copy(editQtyInput = value)
    }

    fun onEditHPPChange(value: String) {
        state = state.copy(editHPPInput = value)
    }

    fun onEditDiscountChange(value: String) {
        state = state.copy(editDiscountInput = value)
    }

    /**
     * A unit found in listMultiPrice turns the line's per-unit hpp into a cost per chosen unit,
     * formatted with 2 decimals (hpp 2,000 with qty 12 gives 24,000); any other unit leaves the
     * typed cost unchanged.
     */
    fun onEditSatuanChange(value: String) {
        val selectedMulti = state.listMultiPrice.find { it.satuan == value }
        val newHppStr = if (selectedMulti != null) {
            formatDecimal((state.cartItems.getOrNull(state.editItemIndex)?.hpp ?: 0.0) * (selectedMulti.qty ?: 1.0), 2)
        } else {
            state.editHPPInput
        }
        state = state.copy(editSatuanInput = value, editHPPInput = newHppStr)
    }

    fun onEditLokasiChange(value: String) {
        state = state.copy(editLokasiInput = value)
    }

    /**
     * A stale index (for example, a line removed meanwhile) just closes the dialog without
     * changes.
     */
    fun saveEditItem() {
        val idx = state.editItemIndex
        if (idx < 0 || idx >= state.cartItems.size) {
            closeEditItem()
            return
        }
        val unitQty = state.editQtyInput.toDoubleLocale()
        val unitHpp = state.editHPPInput.toDoubleLocale()
        val disc = state.editDiscountInput.toDoubleLocale()

        val updated = state.cartItems.toMutableList()
        val current = updated[idx]
        val selectedMulti = state.listMultiPrice.find { it.satuan == state.editSatuanInput }
        // The conversion comes from the chosen multi price, else the line's own konversi, else 1,
        // so choosing a unit absent from listMultiPrice keeps the old conversion.
        val konv = selectedMulti?.qty ?: current.konversi ?: 1.0

        // Example: 3 units at 24,000 with konv 12 store qty 36 and hpp 2,000, and subTotal 72,000
        // minus the discount.
        val totalQty = unitQty * konv
        val totalHpp = unitHpp / konv

        updated[idx] = current.copy(
            qty = totalQty,
            hpp = totalHpp,
            subTotal = (unitHpp * unitQty) - disc,
            subDiscount = disc,
            satuan2 = state.editSatuanInput,
            konversi = konv,
            lokasiKode = state.editLokasiInput,
        )

        state = state.copy(
            cartItems = updated,
            showEditItemDialog = false,
            editItemIndex = -1,
        )
    }

    /**
     * Lines after the removed one keep their idx until saveTransaction renumbers them.
     */
    fun removeCartItem(index: Int) {
        if (index < 0 || index >= state.cartItems.size) return
        val list = state.cartItems.toMutableList()
        list.removeAt(index)
        state = state.copy(cartItems = list)
    }

    fun toggleSupplierInfo() {
        state = state.copy(isSupplierInfoExpanded = !state.isSupplierInfoExpanded)
    }
}
