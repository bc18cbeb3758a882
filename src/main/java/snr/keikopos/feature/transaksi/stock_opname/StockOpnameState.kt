package snr.keikopos.feature.transaksi.stock_opname

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.StockOpnameModel

/**
 * The stock opname screen: the item typed in [inputKode] (looked up into opnameTrx with the stock
 * the system holds at its location), the counted stock, and the history of saved counts.
 */
data class StockOpnameState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,

    val opnameTrx: StockOpnameModel = StockOpnameModel(""),
    val inputKode: String = "",
    val listLokasi: List<LokasiModel> = emptyList(),
    val showFindBarang: Boolean = false,

    val historyList: List<StockOpnameModel> = emptyList(),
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
    /** True once an item is looked up. */
    val hasBarang: Boolean get() = opnameTrx.kodeBarang.isNotBlank()

    enum class FocusTarget { KODE_BARANG, STOK_FISIK, KETERANGAN }
}
