/*
 * Holds the whole point-of-sale sales screen as one immutable snapshot: text inputs, modal flags,
 * the cart, the chosen customer, payment fields, prepaid and postpaid top-up data, history filters
 * and focus targets. Being a data class, each change produces a new copy with the altered fields.
 * Money and quantity inputs are stored as raw strings. They are parsed only when the computed
 * totals at the bottom are read, so the totals always reflect the latest cart and payment text.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.MopulPostpaidModel
import snr.keikopos.models.MopulPrepaidModel
import snr.keikopos.models.PpobData
import snr.keikopos.models.v_BarangModel

/**
 * Defaults describe an empty sale: quantity "1", payment and discount inputs "0", and customer
 * kode "000" named "UMUM". The field editItemIndex starts at -1, which is outside any valid cart
 * index. Only constructor parameters take part in equals and copy, so the computed totals below
 * are never stored.
 */
data class PenjualanState(
    val kodeInput: String = "",
    val kodeInputRefresh: Int = 0,
    val qtyInput: String = "1",
    val hargaInput: String = "",
    
    // Modals
    val isFindBarangVisible: Boolean = false,
    val isFindCustomerVisible: Boolean = false,
    val isAddCustomerVisible: Boolean = false,
    val isFindMopulVisible: Boolean = false,
    val isEditItemVisible: Boolean = false,
    
    // MOPUL Prepaid
    val isPrepaidListVisible: Boolean = false,
    val prepaidList: List<MopulPrepaidModel> = emptyList(),
    val isFetchingPrepaidList: Boolean = false,

    // MOPUL Postpaid
    val isPostpaidListVisible: Boolean = false,
    val postpaidList: List<MopulPostpaidModel> = emptyList(),
    val isFetchingPostpaidList: Boolean = false,
    val selectedPostpaidItem: MopulPostpaidModel? = null,
    val selectedPrepaidItem: MopulPrepaidModel? = null,
    val isPostpaidDetailVisible: Boolean = false,
    val postpaidBill: PpobData? = null,

    // Item Edit State
    val editItemIndex: Int = -1,
    val editQtyInput: String = "1",
    val editHargaInput: String = "",
    val editDiscountInput: String = "0",
    val editSatuanInput: String = "",
    val editLokasiInput: String = "",
    
    // Core State
    val isSaving: Boolean = false,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
    val cartItems: List<JualDetailModel> = emptyList(),
    val isPendingVisible: Boolean = false,
    val isLoading: Boolean = false,
    val pendingList: List<JualHeadModel> = emptyList(),
    val historyList: List<JualHeadModel> = emptyList(),
    val customerKode: String = "000",  // Default: Customer Umum
    val customerNama: String = "UMUM",
    val customerSaldo: Double = 0.0,
    val customerModel: CustomerModel? = null,  // Full customer object
    val noTrx: String = "",

    // History
    val showHistory: Boolean = false,
    val historySourceIsServer: Boolean = false,
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Bulan Lalu", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val historySearchQuery: String = "",
    val historySearchCategory: String = "No. Transaksi",
    val historySearchCategories: List<String> = listOf("No. Transaksi", "Customer"),
    val historyDetails: Map<String, List<JualDetailModel>> = emptyMap(),
    val isHistoryLoading: Boolean = false,
    val selectedLokasi: String = "", // Keep selected location state
    val availableLokasi: List<String> = emptyList(), // List of available locations
    val availableSatuan: List<BarangMultiPriceModel> = emptyList(), // Multi-unit options for item
    val selectedSatuan: String = "", // Currently selected unit
    
    // Payment
    val isCardPayment: Boolean = false, // toggle Tunai/Kartu
    val cashInput: String = "0",
    val cardInput: String = "0",
    val pointPayInput: String = "0",
    val discAkhirInput: String = "0",
    val selectedBank: String = "", // Selected bank/EDC
    val availableBanks: List<String> = emptyList(), // List of available banks
    val nomorKartu: String = "", // Card number
    
    // IAK (PPOB)
    val iakBalance: Double = 0.0,
    val isIakProcessing: Boolean = false,
    val ppobRefId: String = "",
    val tujuan: String = "",
    val sn: String = "",
    val status: String = "",
    val tglTrx: String = "",
    
    // Interaction State
    val isConfirmCancelVisible: Boolean = false,
    val confirmCancelShouldClose: Boolean = false,
    val showChangeModal: Boolean = false,
    val lastChange: Double = 0.0,
    val showUnderpaidConfirmation: Boolean = false,
    val isPendingSaveVisible: Boolean = false,
    
    // MOPUL (Mobile Pulsa)
    val mopulSaldo: String = "",
    val mopulResponseText: String = "",
    val isCheckingSaldo: Boolean = false,
    val isMopulProcessing: Boolean = false,
    val noHpInput: String = "",
    val kodePulsaInput: String = "",
    val mopulRefId: String = "",
    val selectedService: String = "Prabayar",
    val selectedServiceCode: String = "",
    val selectedCategory: String = "Prabayar", // Track which category section is active
    val availableServices: List<Pair<String, String>> = emptyList(),
    val isPostpaidCategory: Boolean = false,
    
    // Item Discount
    val itemDiscInput: String = "0",

    val activeBarang: v_BarangModel? = null,
    val activeKonversi: Double? = null,
    val autoQty: Boolean = true,
    val autoDisc: Boolean = true,
    val manualPrice: Boolean = false,

    // Focus
    val focusRequesterTarget: FocusTarget = FocusTarget.None,
    val activeFocus: FocusTarget = FocusTarget.None,
    val isCustomerInfoExpanded: Boolean = false,
    val isPpobExpanded: Boolean = true,

    // Auth State for Feature Gating
    val authState: AuthState = AuthState(),
    val showUpgradeDialog: Boolean = false,
    val upgradeMessage: String? = null,

    // Save Options Modal
    val showSaveOptionModal: Boolean = false,
    val saveOptionIsPending: Boolean = false
) {
    // Both focusRequesterTarget and activeFocus take these values and default to None.
    enum class FocusTarget {
        None, Kode, Qty, Harga, Satuan, Disc, Cash, Card, Customer, DiscAkhir, NoHp, Bank, NoKartu, History, Simpan, Cetak, Pending
    }

    // Sums each cart line's subTotal, treating a null subTotal as 0. An empty cart gives 0, and
    // lines of 10000 and null give 10000. Like the other totals, it has no backing field and is
    // recomputed on every read.
    val subtotal: Double get() = cartItems.sumOf { it.subTotal ?: 0.0 }
    // Sums each line's subDiscount, with null counted as 0. This value is not used by grandTotal
    // or kembali below.
    val discountTotal: Double get() = cartItems.sumOf { it.subDiscount ?: 0.0 }
    // Subtracts only the parsed end-of-sale discount from subtotal. For example, a subtotal of
    // 50000 with discAkhirInput "5000" gives 45000. Nothing here clamps the result, so a discount
    // larger than the subtotal yields a negative total.
    val grandTotal: Double get() = subtotal - discAkhirInput.toDoubleLocale()
    // Change equals the parsed cash, card and point payments added together, minus grandTotal. For
    // example, with a grandTotal of 45000, cash "50000", card "0" and point "0", the change is
    // 5000. With cash "40000" instead, it is -5000, so a negative value means the payment is
    // short.
    val kembali: Double get() = (cashInput.toDoubleLocale() + cardInput.toDoubleLocale() + pointPayInput.toDoubleLocale()) - grandTotal
}
