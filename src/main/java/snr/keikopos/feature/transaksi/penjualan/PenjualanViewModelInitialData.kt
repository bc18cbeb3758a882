/*
 * Seeds the sales screen state from loaded startup data by replacing the whole state with a copy
 * that uses each list's first entry as the default selection.
 */
package snr.keikopos.feature.transaksi.penjualan

import kotlin.Pair

internal fun PenjualanViewModel.applyInitialData(
    edcList: List<String>,
    ppobItems: List<Pair<String, String>>,
    nextNo: String,
    selectedLokasi: String,
    lokasiList: List<String>,
) {
    // If a list is empty, its default becomes an empty string. For a PPOB pair, second fills the
    // category and first fills the service, so ("A","B") gives category B and service A.
    state =
        state.copy(
            availableBanks = edcList,
            selectedBank = edcList.firstOrNull() ?: "",
            availableServices = ppobItems,
            selectedCategory = ppobItems.firstOrNull()?.second ?: "",
            selectedService = ppobItems.firstOrNull()?.first ?: "",
            customerKode = "000",
            customerNama = "UMUM",
            noTrx = nextNo,
            selectedLokasi = selectedLokasi,
            availableLokasi = lokasiList,
            focusRequesterTarget = PenjualanState.FocusTarget.Kode,
        )
}
