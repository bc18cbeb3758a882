/*
 * Holds every value the purchase screen shows or edits: the history list with its paging, search
 * and date filter, the header and cart of the purchase being entered, supplier and location lists,
 * the item chosen for entry, dialog flags and the inputs of the cart-edit dialog. Item and
 * multi-price changes wait in the two pending lists. Only the four totals at the end are worked
 * out on each read, from cartItems and beliHead, so they always match the current cart and payment
 * fields.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.SupplierModel

/**
 * Immutable screen state that changes only through copies. totalHistorySum, totalPaidSum and totalUnpaidSum are
 * stored fields and do not follow the computed totals below.
 */
data class PembelianState(
    val showList: Boolean = false,
    val isSaving: Boolean = false,
    val isLoading: Boolean = false,
    val isRefreshingHistory: Boolean = false,

    // Data Riwayat
    val historyResult: PagedResultModel<BeliHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 1,

    // ── Form & Keranjang ─────────────────
    val beliHead: BeliHeadModel = BeliHeadModel(noTrx = ""),
    val cartItems: List<BeliDetailModel> = emptyList(),

    // ── Referensi ────────────────────────
    val listSupplier: List<SupplierModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",

    val inputKodeBrg: String = "",
    val inputQty: Double = 1.0,
    val inputHPP: Double = 0.0,
    val inputDiscount: Double = 0.0,

    // Field Barang yang Dipilih
    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,

    val errorMessage: String? = null,
    val errorLevel: ToastLevel = ToastLevel.Info,

    // Modal Detail
    val showDetailDialog: Boolean = false,
    val selectedDetail: BeliHeadModel? = null,
    val listDetailItems: List<BeliDetailModel> = emptyList(),

    // Details for the history list, keyed by string
    val historyDetails: Map<String, List<BeliDetailModel>> = emptyMap(),
    val isSupplierInfoExpanded: Boolean = false,

    val showFindBarang: Boolean = false,

    val showFindSupplier: Boolean = false,
    val showAddBarangWarning: Boolean = false,
    val showDeleteModal: Boolean = false,
    val itemToDelete: BeliHeadModel? = null,
    val showCancelModal: Boolean = false,
    val showPriceUpdateModal: Boolean = false,
    val focusTarget: FocusTarget? = null,
    val hargaJualInput: Double = 0.0,
    val initialHPP: Double = 0.0,

    // Edit Item in Cart State
    val showEditItemDialog: Boolean = false,
    val editItemIndex: Int = -1,
    val editQtyInput: String = "1",
    val editHPPInput: String = "0",
    val editDiscountInput: String = "0",
    val editSatuanInput: String = "",
    val editLokasiInput: String = "",

    val authState: AuthState = AuthState(),

    // Pendingan update barang
    val pendingBarangUpdates: List<BarangModel> = emptyList(),
    val pendingBarangMultiPriceUpdates: List<BarangMultiPriceModel> = emptyList(),

    // Jatuh Tempo
    val inputJatuhTempoDays: Int = 0,

    val totalHistorySum: Double = 0.0,
    val totalPaidSum: Double = 0.0,
    val totalUnpaidSum: Double = 0.0,

    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",

    // Kode barang untuk modal tambah barang
    val pendingBarcode: String? = null
) {
    // Names the inputs that focusTarget can point at; that field is also nullable, so null and
    // None are two separate values.
    enum class FocusTarget {
        None, Barcode, Qty, HPP, DiscAkhir, Tunai, NonTunai, HargaJual, JatuhTempo, Satuan
    }

    // Computed properties
    val subtotalAll: Double get() = cartItems.sumOf { it.subTotal ?: 0.0 }
    // Sums each cart line's subDiscount, with a null counted as 0. grandTotal below does not use
    // this value; it uses only subtotalAll and discAkhir.
    val discountAll: Double get() = cartItems.sumOf { it.subDiscount ?: 0.0 }
    // A null subTotal or discAkhir counts as 0; for example, lines of 100 and 50 with discAkhir 20
    // give 130.
    val grandTotal: Double get() = subtotalAll - (beliHead.discAkhir ?: 0.0)
    // Nothing clamps the result, so paying more than grandTotal makes it negative; for example,
    // 130 - tunai 100 - nonTunai 50 = -20, while a null payment field counts as 0.
    val sisa: Double get() = grandTotal - (beliHead.tunai ?: 0.0) - (beliHead.nonTunai ?: 0.0)
}
