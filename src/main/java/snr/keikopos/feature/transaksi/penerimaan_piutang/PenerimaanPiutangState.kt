/*
 * Holds everything the receivable receipt screen shows: the receipt being entered, the chosen
 * customer and faktur with their balances before and after, the history list with its search,
 * period, dates and paging, and the toast, focus target and auth state. The period starts at its
 * first option, and only the last option takes typed dates.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel

/**
 * The receivable receipt screen, as PembayaranHutangState for customers: listFaktur holds the
 * customer's credit sales, each with what it still owes in sisa.
 */
data class PenerimaanPiutangState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,

    val piutangTrx: PiutangModel = PiutangModel("", ""),
    val selectedCustomer: CustomerModel? = null,
    val selectedFaktur: JualHeadModel? = null,
    val listFaktur: List<JualHeadModel> = emptyList(),
    val saldoAwal: Double = 0.0,
    val saldoAkhir: Double = 0.0,
    val sisaFakturAwal: Double = 0.0,
    val sisaFakturAkhir: Double = 0.0,

    val historyList: List<PiutangModel> = emptyList(),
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
     * The fields the screen can move focus to. The screen builds one requester per entry, so each
     * entry needs a field that attaches it.
     */
    enum class FocusTarget { KODE_CUSTOMER, JUMLAH, NON_TUNAI, KETERANGAN, FAKTUR }
}
