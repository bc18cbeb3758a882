package snr.keikopos.feature.transaksi.penjualan

import kotlin.Pair

internal fun PenjualanViewModel.applyInitialData(
    edcList: List<String>,
    ppobItems: List<Pair<String, String>>,
    nextNo: String,
    selectedLokasi: String,
    lokasiList: List<String>,
) {
    // Empty lists select "". The category comes from the pair's second value and the sub-category
    // from its first. The customer resets to "000"/"UMUM".
    state =
        state.copy(
            edcList = edcList,
            selectedEdc = edcList.firstOrNull() ?: "",
            ppobList = ppobItems,
            selectedCategory = ppobItems.firstOrNull()?.second ?: "",
            selectedSubKategori = ppobItems.firstOrNull()?.first ?: "",
            ppobProviders = emptyList(),
            customerKode = "000",
            customerNama = "UMUM",
            nextInvoice = nextNo,
            selectedLocation = selectedLokasi,
            lokasiList = lokasiList,
            focusTarget = PenjualanState.FocusTarget.Kode,
        )
}
