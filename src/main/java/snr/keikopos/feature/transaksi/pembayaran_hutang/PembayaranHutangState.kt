/*
 * Holds one immutable snapshot of a screen's state: busy flags, the payment form with supplier,
 * chosen faktur and before/after balances, a searchable, date-filtered, paged history list, and
 * toast, focus and auth data. All fields are vals, so a change means building a new instance, for
 * example with copy.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.SupplierModel

/**
 * Every parameter has a default, so a no-argument call gives an empty form, a "Hari Ini" filter
 * that is also the first entry of historyDateOptions, and paging at page 1 of 1.
 */
data class PembayaranHutangState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    
    // Form Data
    val hutangTrx: HutangModel = HutangModel("", ""),
    val selectedSupplier: SupplierModel? = null,
    val selectedFaktur: BeliHeadModel? = null,
    val listFaktur: List<BeliHeadModel> = emptyList(),
    val saldoAwal: Double = 0.0,
    val saldoAkhir: Double = 0.0,
    val sisaFakturAwal: Double = 0.0,
    val sisaFakturAkhir: Double = 0.0,
    
    // History
    val historyList: List<HutangModel> = emptyList(),
    val totalSum: Double = 0.0,
    val searchTerm: String = "",
    val historyDateFilter: String = "Hari Ini", // Today, Yesterday, Current Week, Current Month, Current Year, Custom
    val historyDateOptions: List<String> = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Tahun Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val currentPage: Int = 1,
    val totalPages: Int = 1,

    // UI State
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val focusTarget: FocusTarget? = null,
    val authState: AuthState = AuthState()
) {
    /**
     * Values that focusTarget can hold; that property is nullable and starts as null.
     */
    enum class FocusTarget {
        KODE_SUPPLIER, JUMLAH, NON_TUNAI, KETERANGAN, FAKTUR
    }
}
