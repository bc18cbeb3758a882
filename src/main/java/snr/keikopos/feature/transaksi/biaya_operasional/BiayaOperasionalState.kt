/*
 * Holds the whole UI state of the operational-cost feature as one immutable value: loading, saving
 * and search flags, the transaction being edited, the history list with its sum, date filter and
 * paging, plus pending toast and focus requests.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.BiayaOperasionalModel

/**
 * The defaults describe a fresh screen: an empty transaction, page 1 of 1, the history filter set
 * to "Hari Ini", and no toast.
 */
data class BiayaOperasionalState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    
    val showHistory: Boolean = false,
    
    val biayaTrx: BiayaOperasionalModel = BiayaOperasionalModel(""),
    val selectedBiaya: BiayaModel? = null,
    
    val historyList: List<BiayaOperasionalModel> = emptyList(),
    val totalSum: Double = 0.0,
    
    val searchTerm: String = "",
    
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Tahun Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    
    val currentPage: Int = 1,
    val totalPages: Int = 1,
    
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val focusTarget: FocusTarget? = null,
    val authState: AuthState = AuthState()
) {
    /**
     * Names the input field that a focus request targets, while a null focusTarget asks for no
     * focus.
     */
    enum class FocusTarget { KODE_BIAYA, JUMLAH, TUNAI, NON_TUNAI, KETERANGAN }
}
