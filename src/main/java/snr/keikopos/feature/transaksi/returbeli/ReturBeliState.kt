package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.models.SupplierModel

/**
 * Immutable screen state, so every change makes a copy. grandTotal is recomputed from cartItems on
 * each read, while totalSum is a separate field that nothing here keeps in step with the cart.
 */
data class ReturBeliState(
    // --- UI Utama ---
    val showList: Boolean = false, // Toggle antara Form dan List History
    val isSaving: Boolean = false,
    val isLoading: Boolean = false, // Loading history/list

    // --- Data History (List) ---
    val historyResult: PagedResultModel<ReturBeliHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 1,

    // --- Data Form (Head) ---
    // WAJIB dinisialisasi
    val returHead: ReturBeliHeadModel = ReturBeliHeadModel(
        noTrxRetur = "", // Dikosongkan
        idUser = ""     // Dikosongkan
        // Default lain sudah diurus model, aman.
    ),

    // --- Data Form (Items) ---
    val cartItems: List<ReturBeliModel> = emptyList(),

    // --- Data Master ---
    val listSupplier: List<SupplierModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",

    // --- Input Item ---
    val inputKodeBrg: String = "",
    val inputQty: Double = 1.0,
    val inputHarga: Double = 0.0,
    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,

    // --- UI Feedback ---
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,

    // --- Modal Detail / Popup ---
    val showDetailModal: Boolean = false,
    val selectedDetail: ReturBeliHeadModel? = null,
    val listDetailItems: List<ReturBeliModel> = emptyList(),
    val isSupplierInfoExpanded: Boolean = true,
    val showFindBarangModal: Boolean = false,

    // --- Focus Helper ---
    val focusRequesterTarget: FocusTarget? = null,

    // --- Total ---
    val totalSum: Double = 0.0,

    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",

    val expandedNoTrx: String? = null, // ID Transaksi yang sedang terbuka
    val expandedDetails: Map<String, List<ReturBeliModel>> = emptyMap(), // Cache isi detail: "TrxID" to List<ReturBeliModel>
    val authState: AuthState = AuthState()
) {
    // focusRequesterTarget can hold null as well as None, so both mean no field is targeted.
    enum class FocusTarget {
        None,
        Barcode,
        Qty,
        Harga,
        Satuan
    }

    // Helper Hitung Grand Total
    val grandTotal: Double
        get() = cartItems.sumOf { it.subHarga ?: 0.0 }

    // A null non-cash amount on the head counts as zero, so the cash part then equals the whole
    // grand total.
    val nonTunai: Double
        get() = returHead.nonTunai ?: 0.0

    // Cash part left after the non-cash amount. It is not clamped, so it goes negative when
    // non-cash exceeds the total: a grand total of 100000 with 30000 non-cash gives 70000, but
    // 120000 non-cash gives -20000.
    val tunaiComputed: Double
        get() = grandTotal - nonTunai
}
