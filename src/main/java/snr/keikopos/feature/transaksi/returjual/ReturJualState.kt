/*
 * Holds one immutable snapshot of everything the sales-return screen draws: the history list with
 * its search, page and date filter, the active return header and cart, customer and location
 * lookups, the item being typed in with its price options and unit conversion, plus toast, modal
 * and focus flags. As a data class, a change means building a new instance with copy, and each
 * field keeps its default until set. Only three values are not stored. They are computed on each
 * read: grandTotal sums the cart's subHarga, with a null counted as zero, and cash is derived from
 * that sum and the header's non-cash amount. The stored totalSum field is kept apart from these
 * and is not used by them.
 */
package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel
import snr.keikopos.models.v_BarangModel

/**
 * ReturJualState — snapshot immutable dari seluruh state UI layar Retur Jual.
 */
data class ReturJualState(

    // ── Navigation ────────────────────────────────────────────────────────────
    val showList: Boolean = false,

    // ── Loading / Saving ──────────────────────────────────────────────────────
    val isSaving: Boolean = false,
    val isLoading: Boolean = false,

    // ── History / List ────────────────────────────────────────────────────────
    val historyResult: PagedResultModel<ReturJualHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 1,

    // ── Form / Active Retur ───────────────────────────────────────────────────
    val returHead: ReturJualHeadModel = ReturJualHeadModel("", ""),
    val cartItems: List<ReturJualModel> = emptyList(),

    // ── Lookup Lists ──────────────────────────────────────────────────────────
    val listCustomer: List<CustomerModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",

    // ── Input Item ────────────────────────────────────────────────────────────
    val inputKodeBrg: String = "",
    val inputQty: Double = 1.0,
    val inputHarga: Double = 0.0,
    val selectedBarang: v_BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,

    // ── Toast ─────────────────────────────────────────────────────────────────
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,

    // ── Detail Modal ──────────────────────────────────────────────────────────
    val showDetailModal: Boolean = false,
    val selectedDetail: ReturJualHeadModel? = null,
    val listDetailItems: List<ReturJualModel> = emptyList(),
    val isCustomerInfoExpanded: Boolean = true,

    // ── Modals ────────────────────────────────────────────────────────────────
    val showFindBarangModal: Boolean = false,
    val focusRequesterTarget: FocusTarget? = null,

    // ── Grand Total ───────────────────────────────────────────────────────────
    val totalSum: Double = 0.0,

    // ── History filter / pagination ───────────────────────────────────────────
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val expandedNoTrx: String? = null,
    val expandedDetails: Map<String, List<ReturJualModel>> = emptyMap(),

    // ── Shared auth ───────────────────────────────────────────────────────────
    val authState: AuthState = AuthState(),
) {

    // ── Enum target focus ─────────────────────────────────────────────────────
    enum class FocusTarget { None, Barcode, Qty, Harga, Satuan }

    // ── Computed ──────────────────────────────────────────────────────────────
    val grandTotal: Double get() = cartItems.sumOf { it.subHarga ?: 0.0 }
    // A null non-cash amount on the header reads as 0.0, so tunaiComputed then equals grandTotal.
    // Example: cart subHarga values 15000 and null give grandTotal 15000, and nonTunai 5000 yields
    // tunai 10000. Nothing clamps the result, so nonTunai 20000 would give -5000.
    val nonTunai: Double get() = returHead.nonTunai ?: 0.0

    /**
     * Tunai dihitung dari grandTotal − nonTunai (grandTotal: jumlah subHarga item keranjang).
     */
    val tunaiComputed: Double get() = grandTotal - nonTunai
}
