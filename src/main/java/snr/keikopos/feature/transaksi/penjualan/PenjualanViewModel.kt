/*
 * Keeps the whole sale in one PenjualanState held by mutableStateOf. Each change assigns a copy,
 * which redraws the screen, and repository work runs in coroutines on scope that write their
 * results back the same way. An item goes from the code field or finder to selectBarang, which
 * picks the unit, price and next focus, and then to addItemToCart, which stores quantity and price
 * in base units. The payment fields feed savePendingTransaction, which sorts out empty, pending
 * and underpaid cases before save builds the header and hands off to saveTransactionFlow. Three
 * private fields carry state between calls: pendingAuthAction (checkAuthorization to confirmAuth),
 * underpaidShouldPrint (savePendingTransaction to confirmUnderpaid) and editedSale (editHistory to
 * save).
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
import snr.keikopos.feature.master.checkKodeNama
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.transaksi.penjualan.PenjualanState.FocusTarget
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.hardware.EscPos
import snr.keikopos.hardware.PeripheralManager
import snr.keikopos.hardware.ReceiptImageGenerator
import snr.keikopos.hardware.ReceiptText
import snr.keikopos.hardware.getPrinterManager
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.TenantLimitService
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/** Text for an amount field, read back by toDoubleLocale (comma decimals, no grouping). */
internal fun inputText(value: Double): String = formatInputNumber(value).replace('.', ',')

/** The price of one [unit]: its own total price, else its per-base-unit price times its size. */
internal fun unitPrice(unit: BarangMultiPriceModel): Double = unit.hargaGab ?: ((unit.harga ?: 0.0) * (unit.qty ?: 1.0))

/**
 * The sales screen's logic: the cart, customer, payment, saving (with the plan's daily limit),
 * pending sales, the history and the receipts. The extension files in this package change
 * [state] too.
 */
class PenjualanViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) {
    // Each change assigns a new copy built with copy(), and Compose redraws on the assignment,
    // including assignments made from scope's coroutines.
    var state by mutableStateOf(PenjualanState())

    // These are getters, so each use asks the switcher for its current repository.
    val barangRepository get() = repositorySwitcher.barangRepository
    val jualRepository get() = repositorySwitcher.jualRepository
    val customerRepository get() = repositorySwitcher.customerRepository

    // The action waiting for a supervisor sign-in. confirmAuth runs it once, and closeAuth drops
    // it.
    private var pendingAuthAction: (() -> Unit)? = null
    // The print choice of a sale held for the underpaid confirmation, read by confirmUnderpaid.
    private var underpaidShouldPrint = false
    /** The saved sale reopened by [editHistory]: saved again under its own number and date. */
    private var editedSale: JualHeadModel? = null

    // Runs once at construction: EDC names, location codes and the next sale number are loaded,
    // then applied, and a blank sale is set up under that number. Any failure only shows a toast
    // and leaves the initial state.
    init {
        scope.launch {
            try {
                val edc = repositorySwitcher.edcRepository.getEDCList().map { it.nama }
                val lokasi = repositorySwitcher.lokasiRepository.getLokasiList().map { it.kode }
                val nextNo = IdGenerator.generateNextId(TransactionType.PENJUALAN)
                // The PPOB services are sorted with the package's comparators before going into
                // state.
                applyInitialData(edc, PPOB_SERVICES.sortedWith(PpobThenByComparator(PpobCategoryComparator())), nextNo, sessionManager.lokasi, lokasi)
                setNewTransactionState(nextNo)
            } catch (e: Exception) {
                notify("Gagal memuat data: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    // The screen shows the message and level as a toast and then calls consumeToast. A second
    // notify before that replaces the first.
    fun notify(message: String, level: ToastLevel) {
        state = state.copy(toastMessage = message, toastLevel = level)
    }

    fun consumeToast() { state = state.copy(toastMessage = null) }
    // Resetting to None lets the screen's effect fire again later for the same field.
    fun clearFocusTarget() { state = state.copy(focusRequesterTarget = FocusTarget.None) }
    // activeFocus records the field focused last; PayButton lights the matching button.
    fun onFocused(target: FocusTarget) { state = state.copy(activeFocus = target) }

    // ---- Inputs ----
    fun onKodeInputChange(v: String) { state = state.copy(kodeInput = v) }
    fun onQtyInputChange(v: String) { state = state.copy(qtyInput = v) }
    fun onHargaInputChange(v: String) { state = state.copy(hargaInput = v) }
    fun onItemDiscInputChange(v: String) { state = state.copy(itemDiscInput = v) }
    fun onCustomerKodeChange(v: String) { state = state.copy(customerKode = v) }
    fun onCashInputChange(v: String) { state = state.copy(cashInput = v) }
    fun onCardInputChange(v: String) { state = state.copy(cardInput = v) }
    fun onPointPayInputChange(v: String) { state = state.copy(pointPayInput = v) }
    // The final discount changes the total, so the pole display is refreshed.
    fun onDiscAkhirInputChange(v: String) { state = state.copy(discAkhirInput = v); showTotalOnPole() }
    fun onNomorKartuChange(v: String) { state = state.copy(nomorKartu = v) }
    fun onBankSelected(v: String) { state = state.copy(selectedBank = v) }
    fun onLokasiSelected(v: String) { state = state.copy(selectedLokasi = v) }

    // Choosing a unit sets its conversion and overwrites the price with that unit's price. Through
    // unitPrice, a unit with no combined price, harga 2000 and qty 12 gets 24000.
    fun onSatuanSelected(unit: BarangMultiPriceModel) {
        state = state.copy(selectedSatuan = unit.satuan ?: "", activeKonversi = unit.qty ?: 1.0, hargaInput = inputText(unitPrice(unit)))
    }

    /** Tunai/Kartu: the card takes what cash leaves unpaid; back to cash clears the card. */
    fun toggleCardPayment() {
        // Switching on gives the card grandTotal minus cash, never below 0, and moves focus to the
        // card field: a total of 100000 with 30000 cash gives 70000. Switching off zeroes the card
        // amount and clears its number.
        state = if (!state.isCardPayment) {
            val rest = (state.grandTotal - state.cashInput.toDoubleLocale()).coerceAtLeast(0.0)
            state.copy(isCardPayment = true, cardInput = inputText(rest), focusRequesterTarget = FocusTarget.Card)
        } else state.copy(isCardPayment = false, cardInput = "0", nomorKartu = "")
    }

    fun toggleCustomerInfo() {
        // The choice is also kept in the session, so it lasts beyond this sale.
        sessionManager.isCustomerInfoExpanded = !state.isCustomerInfoExpanded
        state = state.copy(isCustomerInfoExpanded = !state.isCustomerInfoExpanded)
    }

    // ---- Items ----
    fun openFindBarang() { state = state.copy(isFindBarangVisible = true) }
    // Closing the finder sends focus back to Kode.
    fun closeFindBarang() { state = state.copy(isFindBarangVisible = false, focusRequesterTarget = FocusTarget.Kode) }

    /** Enter on Kode: an item code, else a unit's barcode; an empty code opens the finder. */
    fun addFromKodeInput() {
        // The code is trimmed first; an empty code opens the finder instead of searching.
        val kode = state.kodeInput.trim()
        if (kode.isEmpty()) return openFindBarang()
        scope.launch {
            // A code that is not an item code is looked up as a unit barcode. The first match
            // supplies both the item code and the unit to select.
            val byBarcode = if (barangRepository.getVBarangByKode(kode) == null) barangRepository.getMultiPriceByBarcode(kode).firstOrNull() else null
            // Looks up either the code itself or the barcode's item code. A code unknown both ways
            // gives a warning and leaves the input as typed.
            val barang = barangRepository.getVBarangByKode(byBarcode?.kode ?: kode)
            if (barang == null) notify("Barang $kode tidak ditemukan", ToastLevel.Warning) else selectBarang(barang, byBarcode?.satuan)
        }
    }

    /** An item picked in the finder. */
    fun onBarangSelected(barang: v_BarangModel) {
        // The finder closes first, and the base unit is used since no barcode chose one.
        state = state.copy(isFindBarangVisible = false)
        scope.launch { selectBarang(barang, null) }
    }

    /** The item's base unit (price barang.harga) then its other units. */
    private suspend fun unitsOf(barang: v_BarangModel): List<BarangMultiPriceModel> =
        listOf(BarangMultiPriceModel("BASE-${barang.kode}", barang.satuan ?: "", barang.kode, 1.0, barang.harga, barang.harga, "")) +
            barangRepository.getMultiPriceByBarang(barang.kode).filter { it.satuan != barang.satuan }

    private suspend fun selectBarang(barang: v_BarangModel, satuan: String?) {
        // The first entry is always the base unit, priced at barang.harga with conversion 1. Other
        // units with the base unit's name are filtered out, so it is not listed twice.
        val units = unitsOf(barang)
        // Uses the unit named by the barcode if it is in the list, and otherwise the first one,
        // the base unit.
        val unit = units.firstOrNull { it.satuan == satuan } ?: units.first()
        // kodeInput is replaced by the item's own code, so a scanned barcode ends up showing as
        // the item code.
        state = state.copy(activeBarang = barang, kodeInput = barang.kode, availableSatuan = units)
        // Sets the unit, conversion and price in state; everything after this reads them from
        // there.
        onSatuanSelected(unit)
        // Qty, price and discount are asked for only where the settings say so.
        val next = when {
            // Focus goes to the first field the settings leave to the cashier. When the settings
            // ask for none, the item goes straight into the cart.
            !state.autoQty -> FocusTarget.Qty
            state.manualPrice -> FocusTarget.Harga
            !state.autoDisc -> FocusTarget.Disc
            else -> null
        }
        if (next == null) addItemToCart() else state = state.copy(focusRequesterTarget = next)
    }

    /** Puts the active item on top of the cart; the same item, unit and price adds to its line. */
    fun addItemToCart() {
        val s = state
        val barang = s.activeBarang ?: return
        // The chosen unit's conversion, 1 when there is none.
        val k = s.activeKonversi ?: 1.0
        // Quantity and price are in the chosen unit; a quantity of zero or less counts as 1.
        val qty = s.qtyInput.toDoubleLocale().takeIf { it > 0 } ?: 1.0
        val price = s.hargaInput.toDoubleLocale()
        val disc = s.itemDiscInput.toDoubleLocale()
        val satuan = s.selectedSatuan.ifBlank { barang.satuan ?: "" }
        val cart = s.cartItems.toMutableList()
        // A line merges only with the same item, unit and base-unit price, so the same item at
        // another price or in another unit gets its own line.
        val i = cart.indexOfFirst { it.kodeBarang == barang.kode && it.satuan == satuan && it.harga == price / k }
        // A merged line moves to the top with quantity and discount summed and its subtotal
        // recomputed from the base price. Example: 24 + 12 base units at 2000, with discounts 1000
        // and 0, give qty 36, discount 1000 and subtotal 71000.
        if (i >= 0) {
            val e = cart.removeAt(i)
            val q = (e.qty ?: 0.0) + qty * k
            val d = (e.subDiscount ?: 0.0) + disc
            cart.add(0, e.copy(qty = q, subDiscount = d, subTotal = q * (e.harga ?: 0.0) - d))
        } else {
            // A new line goes on top. Quantity is stored as qty × k, price as price ÷ k, and
            // subtotal as qty × price − disc: 2 boxes of 12 at 24000 with disc 1000 give qty 24,
            // harga 2000 and subtotal 47000.
            cart.add(
                0,
                JualDetailModel(
                    s.noTrx, barang.kode, barang.nama, satuan, k, qty * k, price / k, disc, qty * price - disc, s.selectedLokasi
                )
            )
        }
        // The entry fields go back to their defaults (qty "1", disc "0") and focus returns to Kode
        // for the next item. kodeInputRefresh is incremented on each add.
        state = s.copy(
            cartItems = cart, kodeInput = "", kodeInputRefresh = s.kodeInputRefresh + 1, qtyInput = "1", hargaInput = "",
            itemDiscInput = "0", activeBarang = null, activeKonversi = null, selectedSatuan = "", availableSatuan = emptyList(),
            focusRequesterTarget = FocusTarget.Kode
        )
        showTotalOnPole()
    }

    // F3 edits the top line, which is the newest.
    fun openEditTopItem() = openEditItemAt(0)

    fun openEditItemAt(index: Int) {
        // An index out of range does nothing.
        val item = state.cartItems.getOrNull(index) ?: return
        scope.launch { openEditItem(item, index) }
    }

    fun onEditQtyChange(v: String) { state = state.copy(editQtyInput = v) }
    fun onEditHargaChange(v: String) { state = state.copy(editHargaInput = v) }
    fun onEditDiscountChange(v: String) { state = state.copy(editDiscountInput = v) }
    fun onEditLokasiChange(v: String) { state = state.copy(editLokasiInput = v) }
    // Changing the unit in the edit dialog also resets the price to that unit's price.
    fun onEditSatuanSelected(unit: BarangMultiPriceModel) {
        state = state.copy(editSatuanInput = unit.satuan ?: "", editHargaInput = inputText(unitPrice(unit)))
    }

    fun closeEditItem() {
        // Also clears availableSatuan, the list confirmEditItem reads the units from, and sends
        // focus back to Kode.
        state = state.copy(isEditItemVisible = false, editItemIndex = -1, availableSatuan = emptyList(), focusRequesterTarget = FocusTarget.Kode)
    }

    /** The edit fields are in the chosen unit; the line keeps base units and the base-unit price. */
    fun confirmEditItem() {
        val s = state
        // A stale index closes the dialog without any change.
        val item = s.cartItems.getOrNull(s.editItemIndex) ?: return closeEditItem()
        val qty = s.editQtyInput.toDoubleLocale()
        // A quantity of zero or less is refused, and the dialog stays open.
        if (qty <= 0) return notify("Qty harus lebih dari 0", ToastLevel.Warning)
        // The conversion comes from the chosen unit in availableSatuan, else from the line's own
        // konversi, else 1.
        val k = s.availableSatuan.firstOrNull { it.satuan == s.editSatuanInput }?.qty ?: item.konversi ?: 1.0
        val price = s.editHargaInput.toDoubleLocale()
        val disc = s.editDiscountInput.toDoubleLocale()
        // The typed discount replaces the line's discount rather than adding to it. Example: 3
        // boxes of 12 at 24000 with disc 500 give qty 36, harga 2000 and subtotal 71500.
        val line = item.copy(
            satuan = s.editSatuanInput, konversi = k, qty = qty * k, harga = price / k, subDiscount = disc,
            subTotal = qty * price - disc, lokasi = s.editLokasiInput
        )
        // The line is written back at the same index, so it keeps its place in the cart.
        state = s.copy(cartItems = s.cartItems.toMutableList().also { it[s.editItemIndex] = line })
        closeEditItem()
        showTotalOnPole()
    }

    fun removeItem(index: Int) {
        // An index out of range is ignored.
        if (index !in state.cartItems.indices) return
        state = state.copy(cartItems = state.cartItems.toMutableList().also { it.removeAt(index) })
        // Also closes the edit dialog, since its index may now point at another line.
        closeEditItem()
        showTotalOnPole()
    }

    // ---- Customer ----
    fun openFindCustomer() { state = state.copy(isFindCustomerVisible = true) }
    fun closeFindCustomer() { state = state.copy(isFindCustomerVisible = false) }
    fun openAddCustomer() { state = state.copy(isAddCustomerVisible = true) }
    fun closeAddCustomer() { state = state.copy(isAddCustomerVisible = false) }

    // One call sets the code, name, model and points (point, else 0), closes both customer windows
    // and sends focus to Kode.
    fun selectCustomer(c: CustomerModel) {
        state = state.copy(
            customerKode = c.kode, customerNama = c.nama, customerModel = c, customerSaldo = c.point ?: 0.0,
            isFindCustomerVisible = false, isAddCustomerVisible = false, focusRequesterTarget = FocusTarget.Kode
        )
    }

    /** Enter on the customer field: its code, "000" or blank for UMUM; an unknown code opens the finder. */
    fun addCustomerFromKodeInput() {
        val kode = state.customerKode.trim()
        // Blank or "000" means UMUM and needs no lookup. customerModel is then cleared, so the
        // info line shows only the points.
        if (kode.isEmpty() || kode == "000") {
            selectCustomer(CustomerModel("000", "UMUM"))
            state = state.copy(customerModel = null)
            return
        }
        scope.launch {
            // For an unknown code a warning shows and the finder opens; customerKode keeps what
            // was typed.
            val c = customerRepository.getCustomerByKode(kode)
            if (c != null) selectCustomer(c) else {
                notify("Customer $kode tidak ditemukan", ToastLevel.Warning)
                openFindCustomer()
            }
        }
    }

    fun saveNewCustomer(c: CustomerModel) {
        // checkKodeNama returns a message when the code or name fails its check. That message is
        // shown and nothing is saved.
        checkKodeNama(c.kode, c.nama)?.let { return notify(it, ToastLevel.Warning) }
        scope.launch {
            // A code already in use is refused before anything is saved.
            if (customerRepository.getCustomerByKode(c.kode) != null) return@launch notify("Kode ${c.kode} sudah dipakai", ToastLevel.Warning)
            // A new customer starts with 0 points and is selected at once.
            customerRepository.saveCustomer(c.copy(point = 0.0))
            selectCustomer(c.copy(point = 0.0))
            notify("Customer tersimpan", ToastLevel.Success)
        }
    }

    // ---- Saving ----
    fun openSaveOption() { state = state.copy(showSaveOptionModal = true) }
    fun closeSaveOption() { state = state.copy(showSaveOptionModal = false) }

    /**
     * Pending (F10, the Pending button) asks first. A sale short of payment is refused for UMUM and
     * asks before becoming a credit for a named customer.
     */
    fun savePendingTransaction(isPending: Boolean = true, shouldPrint: Boolean = false) {
        // The save option modal closes whatever happens next.
        state = state.copy(showSaveOptionModal = false)
        // Ignored while a save is running, so pressing Simpan or Cetak twice saves once.
        if (state.isLoading) return
        if (state.cartItems.isEmpty()) return notify("Belum ada barang", ToastLevel.Warning)
        // Pending only opens its confirmation; confirmPendingSave does the saving.
        if (isPending) {
            state = state.copy(isPendingSaveVisible = true)
            return
        }
        // Underpaid: for UMUM the save is refused with the missing amount and focus goes to cash.
        // A named customer gets a confirmation instead, and the print choice is kept for
        // confirmUnderpaid.
        if (state.kembali < 0) {
            if (state.customerKode == "000") {
                notify("Pembayaran kurang ${formatCurrency(-state.kembali)}", ToastLevel.Warning)
                state = state.copy(focusRequesterTarget = FocusTarget.Cash)
                return
            }
            underpaidShouldPrint = shouldPrint
            state = state.copy(showUnderpaidConfirmation = true)
            return
        }
        save(false, shouldPrint)
    }

    // Saves as pending, never printing.
    fun confirmPendingSave() { state = state.copy(isPendingSaveVisible = false); save(true, false) }
    fun closePendingSave() { state = state.copy(isPendingSaveVisible = false) }
    fun confirmUnderpaid() { state = state.copy(showUnderpaidConfirmation = false); save(false, underpaidShouldPrint) }
    // Focus goes back to cash so another amount can be entered.
    fun dismissUnderpaid() { state = state.copy(showUnderpaidConfirmation = false, focusRequesterTarget = FocusTarget.Cash) }
    fun dismissUpgrade() { state = state.copy(showUpgradeDialog = false, upgradeMessage = null) }

    private fun save(isPending: Boolean, shouldPrint: Boolean) {
        // isLoading is set before the coroutine starts, so a second call is refused at once.
        // withinDailyLimit clears the flag when it refuses the sale.
        state = state.copy(isLoading = true)
        scope.launch {
            // s is the state when the coroutine runs; every amount and line saved comes from it.
            val s = state
            // An edited sale is used only while the screen still carries its number, so after a
            // reset the sale saves as a new one.
            val edited = editedSale?.takeIf { it.noTrx == s.noTrx }
            // A pending sale is kept under its own key: it takes a new number when reopened. A new sale takes the next
            // free number now, so that two sales windows never save under one.
            val noTrx = if (isPending) "P${System.currentTimeMillis()}" else edited?.noTrx ?: IdGenerator.generateNextId(TransactionType.PENJUALAN)
            // An edited sale keeps its original date; every other sale takes the current time.
            val date = edited?.tanggal ?: DateTimeUtils.getCurrentDateTimeString()
            // Only real sales count toward the limit, so pending ones skip it. date.take(10) is
            // the first ten characters, the day part.
            if (!isPending && !withinDailyLimit(date.take(10), noTrx)) return@launch
            // The screen then shows the number the sale was saved under.
            if (!isPending) state = state.copy(noTrx = noTrx)
            val cash = s.cashInput.toDoubleLocale()
            val card = s.cardInput.toDoubleLocale()
            val point = s.pointPayInput.toDoubleLocale()
            val change = s.kembali
            // The cash recorded is the cash tendered less the change, never below 0: 100000
            // tendered on a total of 85000 with kembali 15000 records 85000.
            val tunaiDB = (cash - change.coerceAtLeast(0.0)).coerceAtLeast(0.0)
            // The change and the shortfall are both taken from kembali, each floored at 0, so at
            // least one of them is 0. The bank and card number are kept only when the card amount
            // is above 0.
            val head = JualHeadModel(
                noTrx, date, s.customerKode, s.customerNama, sessionManager.userName,
                s.selectedLokasi, s.subtotal, s.discountTotal, s.discAkhirInput.toDoubleLocale(), s.grandTotal, tunaiDB, card,
                point, change.coerceAtLeast(0.0), (-change).coerceAtLeast(0.0),
                s.selectedBank.takeIf { card > 0 }, s.nomorKartu.takeIf { card > 0 }
            )
            // Points earned are the whole multiples of pointKonversi in the total: 85000 with
            // 10000 gives 8. No points are earned when the setting is 0 or less.
            val pointsEarned =
                if (sessionManager.pointKonversi > 0) kotlin.math.floor(s.grandTotal / sessionManager.pointKonversi) else 0.0
            // The lines are renumbered to the saved number, and the flag passed is true for a
            // named customer.
            saveTransactionFlow(
                isPending, head, s.cartItems.map { it.copy(noTrx = noTrx) }, s.customerKode != "000", pointsEarned, point,
                shouldPrint, cash, card
            )
            // Checked after saveTransactionFlow returns: only if the change dialog is showing does
            // the drawer open (when not printing and the setting is on) and the pole show the
            // change.
            if (!isPending && state.showChangeModal) {
                if (!shouldPrint && sessionManager.cashDrawerOpenWithoutPrint) PeripheralManager.openCashDrawerIfConfigured(cash, sessionManager)
                PeripheralManager.showOnPole(sessionManager, "KEMBALI ${formatCurrency(state.lastChange)}")
            }
        }
    }

    /** False (and the upgrade dialog shown) when one more sale on [date] passes the plan's daily limit. */
    private suspend fun withinDailyLimit(date: String, noTrx: String): Boolean {
        // Counts the sales on that day (with noTrx passed) plus this one, and checks the total
        // against the plan limits held in the session.
        val limits = TenantLimitService.getLimitsFromSession()
        if (TenantLimitService.isWithinTransactionsLimit(jualRepository.countSalesOn(date, noTrx) + 1, limits)) return true
        // When refused, loading ends and the upgrade dialog shows the limit and plan type, "small"
        // when the session has none.
        state = state.copy(
            isLoading = false, showUpgradeDialog = true,
            upgradeMessage = "Batas ${limits.maxTransactionsPerDay} transaksi per hari untuk paket ${sessionManager.muType ?: "small"} " +
                "sudah tercapai. Upgrade paket untuk menambah transaksi."
        )
        return false
    }

    /** After a pending save: a new sale. */
    fun updateStateOnMain() {
        // Loading ends, a success toast shows, and the next sale starts.
        state = state.copy(isLoading = false)
        notify("Transaksi disimpan ke pending", ToastLevel.Success)
        resetTransaction()
    }

    /** After a save: the sync and the history; the sale itself is reset once its change is seen. */
    suspend fun reloadAfterSave() {
        // The sync is triggered straight away unless the mode is STAND_ALONE; the history reloads
        // only when it is open.
        if (sessionManager.operationMode != "STAND_ALONE") BackgroundSyncManager.triggerImmediateSync()
        if (state.showHistory) loadHistory()
    }

    fun closeChangeModal() {
        // Closing the change dialog is what starts the next sale.
        state = state.copy(showChangeModal = false)
        resetTransaction()
    }

    fun confirmCancel(shouldClose: Boolean) {
        // shouldClose records whether confirming should also leave the screen.
        state = state.copy(isConfirmCancelVisible = true, confirmCancelShouldClose = shouldClose)
    }

    fun dismissConfirmCancel() { state = state.copy(isConfirmCancelVisible = false) }

    fun clearInputFields() {
        // Payment, entry and customer details go back to their defaults. The cart, the customer
        // code and name, and the sale number are not touched here.
        state = state.copy(
            cashInput = "0", cardInput = "0", pointPayInput = "0", discAkhirInput = "0", hargaInput = "", itemDiscInput = "0",
            activeBarang = null, activeKonversi = null, selectedSatuan = "", nomorKartu = "", isCardPayment = false,
            customerModel = null, customerSaldo = 0.0, isConfirmCancelVisible = false
        )
    }

    /** Clears the sale and takes the next number. */
    fun resetTransaction() {
        // The input fields clear at once. The new number arrives later from the coroutine, and the
        // pole then shows the total of the state at that point.
        clearInputFields()
        scope.launch {
            setNewTransactionState(IdGenerator.generateNextId(TransactionType.PENJUALAN))
            showTotalOnPole()
        }
    }

    private fun showTotalOnPole() = PeripheralManager.showOnPole(sessionManager, "TOTAL ${formatCurrency(state.grandTotal)}")

    // ---- Pending ----
    fun openPendingList() {
        // The list is loaded first, so the window opens with it already filled in.
        scope.launch { state = state.copy(pendingList = jualRepository.getPendingList(), isPendingVisible = true) }
    }

    fun closePendingList() { state = state.copy(isPendingVisible = false) }

    /** Reopens a pending sale under the current number; it leaves the pending list. */
    fun selectPending(h: JualHeadModel) {
        // Refused while the cart has items, since loading would replace them.
        if (state.cartItems.isNotEmpty()) return notify("Simpan atau pending transaksi yang aktif dulu", ToastLevel.Warning)
        scope.launch {
            val details = jualRepository.getPendingDetails(h.noTrx)
            // The sale is deleted from pending before it is shown, so from here on it exists only
            // in the screen state until it is saved again.
            jualRepository.deletePending(h.noTrx)
            // The lines take the current sale number. Customer and final discount come back but
            // payment does not, and focus goes to cash.
            state = state.copy(
                cartItems = details.map { it.copy(noTrx = state.noTrx) }, customerKode = h.customer ?: "000",
                customerNama = h.customerNama ?: "UMUM", discAkhirInput = inputText(h.discAkhir ?: 0.0),
                isPendingVisible = false, focusRequesterTarget = FocusTarget.Cash
            )
            showTotalOnPole()
        }
    }

    fun deletePending(h: JualHeadModel) {
        scope.launch {
            jualRepository.deletePending(h.noTrx)
            // The list is reloaded after each delete.
            state = state.copy(pendingList = jualRepository.getPendingList())
        }
    }

    // ---- History ----
    fun toggleHistory() {
        // Both branches read the old flag, so opening sends focus to History and closing sends it
        // to Kode. The new flag then decides whether to load.
        state = state.copy(showHistory = !state.showHistory, focusRequesterTarget = if (state.showHistory) FocusTarget.Kode else FocusTarget.History)
        if (state.showHistory) scope.launch { loadHistory() }
    }

    suspend fun loadHistory() {
        state = state.copy(isHistoryLoading = true)
        try {
            // Today in the system time zone, used by the filters that are relative to today.
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            // The filter label maps to a date range; the start and end dates are passed along for
            // the custom case.
            val range = resolveDateRange(mapLabelToDateFilter(state.historyDateFilter), today, state.historyStartDate, state.historyEndDate)
            val list = jualRepository.getHistory(range.from, range.to, state.historySearchQuery.trim(), state.historySearchCategory)
            state = state.copy(historyList = list, isHistoryLoading = false)
        } catch (e: Exception) {
            // On failure the previous list stays and a toast shows the error.
            state = state.copy(isHistoryLoading = false)
            notify("Gagal memuat riwayat: ${e.message}", ToastLevel.Danger)
        }
    }

    private fun reloadHistory() { scope.launch { loadHistory() } }

    fun onHistoryDateFilterChange(filter: String) { state = state.copy(historyDateFilter = filter); reloadHistory() }
    // Start and end dates trigger a reload only when the filter is "Custom".
    fun onHistoryStartDateChange(date: String) { state = state.copy(historyStartDate = date); if (state.historyDateFilter == "Custom") reloadHistory() }
    fun onHistoryEndDateChange(date: String) { state = state.copy(historyEndDate = date); if (state.historyDateFilter == "Custom") reloadHistory() }
    fun onHistorySearchQueryChange(query: String) { state = state.copy(historySearchQuery = query); reloadHistory() }
    fun onHistorySearchCategoryChange(category: String) { state = state.copy(historySearchCategory = category); reloadHistory() }

    /** Shows or hides the lines of sale [noTrx]. */
    fun onHistoryExpand(noTrx: String) {
        // A sale already open is removed from the map, which hides its lines. Otherwise its lines
        // are loaded and added under noTrx.
        if (noTrx in state.historyDetails) {
            state = state.copy(historyDetails = state.historyDetails - noTrx)
            return
        }
        scope.launch { state = state.copy(historyDetails = state.historyDetails + (noTrx to jualRepository.getDetails(noTrx))) }
    }

    /** A new sale with the items and customer of history row [index]. */
    fun applyHistory(index: Int) {
        val h = state.historyList.getOrNull(index) ?: return
        // A copy: loaded under the current number with editedSale cleared, so saving creates a new
        // sale.
        scope.launch { loadSale(h, jualRepository.getDetails(h.noTrx), asItself = false) }
    }

    /** Reopens history row [index] under its own number (supervisor sign-in without "Editing"). */
    fun editHistory(index: Int) {
        val h = state.historyList.getOrNull(index) ?: return
        // Deleted sales cannot be edited. Otherwise a supervisor sign-in is asked for, unless the
        // user holds "Editing".
        if (h.isDeleted) return notify("Transaksi sudah dihapus", ToastLevel.Warning)
        checkAuthorization { scope.launch { loadSale(h, jualRepository.getDetails(h.noTrx), asItself = true) } }
    }

    private fun loadSale(h: JualHeadModel, details: List<JualDetailModel>, asItself: Boolean) {
        // The inputs are cleared first, then the cart and customer replaced; the history closes
        // and focus goes to cash.
        clearInputFields()
        // Set only when reopening a sale as itself; save reads it to keep the number and date.
        editedSale = h.takeIf { asItself }
        val no = if (asItself) h.noTrx else state.noTrx
        state = state.copy(
            noTrx = no, cartItems = details.map { it.copy(noTrx = no) }, customerKode = h.customer ?: "000",
            customerNama = h.customerNama ?: "UMUM", showHistory = false, focusRequesterTarget = FocusTarget.Cash
        )
        // When reopened as itself, the payment comes back too. Cash is tunai plus kembali, the
        // amount tendered, since save stored tunai net of change: 85000 + 15000 gives 100000. Card
        // mode is on when a card amount is above 0, and the bank falls back to the current one.
        if (asItself) state = state.copy(
            discAkhirInput = inputText(h.discAkhir ?: 0.0), cashInput = inputText((h.tunai ?: 0.0) + (h.kembali ?: 0.0)),
            cardInput = inputText(h.nonTunai ?: 0.0), pointPayInput = inputText(h.pointPay ?: 0.0),
            isCardPayment = (h.nonTunai ?: 0.0) > 0, selectedBank = h.bank ?: state.selectedBank, nomorKartu = h.nomorKartu ?: ""
        )
        showTotalOnPole()
    }

    fun deleteHistory(index: Int) {
        val h = state.historyList.getOrNull(index) ?: return
        // Needs sign-in; the history reloads after the delete.
        checkAuthorization {
            scope.launch {
                jualRepository.deleteTransaction(h.noTrx)
                notify("Transaksi ${h.noTrx} dihapus", ToastLevel.Success)
                loadHistory()
            }
        }
    }

    /** Undeleting counts again toward the plan's daily limit of the sale's day. */
    fun undeleteHistory(index: Int) {
        val h = state.historyList.getOrNull(index) ?: return
        checkAuthorization {
            scope.launch {
                // Checked against the sale's own day: the first ten characters of its date, or ""
                // when it has none. A refusal leaves the sale deleted.
                if (!withinDailyLimit(h.tanggal?.take(10) ?: "", h.noTrx)) return@launch
                jualRepository.undeleteTransaction(h.noTrx)
                notify("Transaksi ${h.noTrx} dikembalikan", ToastLevel.Success)
                loadHistory()
            }
        }
    }

    fun reprintHistory(index: Int) {
        val h = state.historyList.getOrNull(index) ?: return
        scope.launch {
            val sisa = h.sisa ?: 0.0
            // Cash is rebuilt as tunai plus kembali. The change passed is the shortfall as a
            // negative number when sisa is above 0, and kembali otherwise: sisa 20000 gives
            // -20000.
            printReceipt(
                h.noTrx, h.customerNama ?: "", jualRepository.getDetails(h.noTrx), h.total ?: 0.0, h.discAkhir ?: 0.0,
                h.grandTotal ?: 0.0, (h.tunai ?: 0.0) + (h.kembali ?: 0.0), h.nonTunai ?: 0.0,
                if (sisa > 0) -sisa else h.kembali ?: 0.0, h.idUser ?: "", isReprint = true
            )
        }
    }

    // ---- Supervisor sign-in ----
    private fun checkAuthorization(action: () -> Unit) {
        // A user with "Editing" runs the action at once, with no dialog.
        if (hasPermission(sessionManager.currentHakAkses, "Editing")) return action()
        // Kept for confirmAuth; a second call before then replaces it.
        pendingAuthAction = action
        scope.launch {
            // Finds the levels that have "Editing" and then the users at those levels. Passwords
            // are blanked on the copies kept in state.
            val levels = repositorySwitcher.hakAksesRepository.getAllHakAkses().filter { it.hasPermission("Editing") }.map { it.level }
            val users = repositorySwitcher.userRepository.getAllUsers().filter { (it.level ?: "") in levels }.map { it.copy(password = "") }
            // The first user is preselected. It is null when nobody qualifies, and confirmAuth
            // then does nothing.
            state = state.copy(authState = AuthState(isAuthVisible = true, authUsers = users, selectedAuthUser = users.firstOrNull()))
        }
    }

    fun onAuthUserSelected(user: UserEntity) { state = state.copy(authState = state.authState.copy(selectedAuthUser = user)) }
    // Typing clears the last error.
    fun onAuthPasswordChange(v: String) { state = state.copy(authState = state.authState.copy(authPasswordInput = v, authErrorMessage = null)) }

    fun closeAuth() {
        // AuthState() resets the selection, password and error, and the pending action is dropped.
        state = state.copy(authState = AuthState())
        pendingAuthAction = null
    }

    fun confirmAuth() {
        val user = state.authState.selectedAuthUser ?: return
        scope.launch {
            // validateUser returns null when the password does not match; the dialog then stays
            // open with the error.
            if (repositorySwitcher.userRepository.validateUser(user.userName, state.authState.authPasswordInput) == null) {
                state = state.copy(authState = state.authState.copy(authErrorMessage = "Password salah"))
                return@launch
            }
            // Read before closeAuth, which clears pendingAuthAction; swapping these two steps
            // would lose the action.
            val action = pendingAuthAction
            closeAuth()
            action?.invoke()
        }
    }

    // ---- PPOB entry points (the rest in PenjualanViewModelPpob.kt) ----
    fun openFindMopul() { if (state.isPostpaidCategory) openPostpaidList() else openPrepaidList() }

    fun selectPrabayarCategory(category: String) {
        // Sets the category, marks it as not postpaid and re-sorts the service list with the
        // comparators named here.
        state = state.copy(
            selectedCategory = category, isPostpaidCategory = false,
            availableServices = state.availableServices.sortedWith(
                PenjualanViewModelSelectPrabayarCategoryThenBy(PenjualanViewModelSelectPrabayarCategoryCompareBy())
            )
        )
    }

    // ---- Receipt ----
    /**
     * Prints the receipt to the printer of the settings: a raster image when the printer is set
     * to bitmap, else ESC/POS text; the cash drawer opens with a cash sale's first print.
     */
    fun printReceipt(
        noTrx: String, customerName: String, details: List<JualDetailModel>, subtotal: Double, discount: Double,
        total: Double, cash: Double, card: Double, change: Double, kasir: String, isReprint: Boolean
    ) {
        val printer = sessionManager.printerName
        // With no printer set, a warning shows and nothing is printed.
        if (printer.isBlank()) return notify("Printer belum disetting", ToastLevel.Warning)
        val s = sessionManager
        // The width is 80 only when the setting is "80"; any other value prints at 58.
        val width = if (s.printerWidth == "80") 80 else 58
        // Store details come from the settings, each falling back to the company record when
        // blank.
        val storeName = s.storeName.ifBlank { s.currentPerusahaan?.naPer ?: "" }
        val address = s.storeAddress.ifBlank { s.currentPerusahaan?.alamat ?: "" }
        val phone = s.storePhone.ifBlank { s.currentPerusahaan?.tlp ?: "" }
        val npwp = s.storeNpwp.ifBlank { s.currentPerusahaan?.npwp ?: "" }
        val drawer = !isReprint && cash > 0 && s.supportCashDrawer
        // The end sequence is the autocut and drawer codes the settings allow, empty when neither
        // applies, and it follows the receipt in both paths.
        val end = (if (s.printerSupportAutocut) EscPos.AUTOCUT else "") + (if (drawer) EscPos.DRAWER else "")
        // The print time goes on the receipt, not the sale time.
        val now = DateTimeUtils.getCurrentDateTimeString()
        if (s.printerSupportBitmap) {
            val image = ReceiptImageGenerator.generateRasterData(
                storeName, address, phone, npwp, noTrx, customerName, details, subtotal, discount, total, cash, card,
                change, kasir, isReprint, now, width
            )
            // Raster path: a printer reset, the image, three line feeds and then the end codes,
            // sent as one byte array.
            getPrinterManager().printBitmap(printer, EscPos.RESET.toByteArray() + image + "\n\n\n$end".toByteArray())
        } else {
            val text = ReceiptText.build(
                width, storeName, address, phone, npwp, noTrx, customerName, details, subtotal, discount, total, cash,
                card, change, kasir, isReprint, now
            )
            // Text path: the end codes are appended to the receipt text.
            getPrinterManager().printReceipt(printer, text + end)
        }
    }
}
