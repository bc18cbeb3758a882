/*
 * Resets the sales screen for a new transaction numbered nextNo: empty cart and code field,
 * quantity 1, default customer 000 UMUM and focus on the code field, while the auto quantity, auto
 * discount and manual price toggles and both panel states are re-read from sessionManager so they
 * carry over.
 */
package snr.keikopos.feature.transaksi.penjualan

fun PenjualanViewModel.setNewTransactionState(nextNo: String) {
    val autoQty = sessionManager.autoQty
    val autoDisc = sessionManager.autoDisc
    val manualPrice = sessionManager.manualPrice
    val ppobExpanded = sessionManager.isPpobExpanded
    val customerInfoExpanded = sessionManager.isCustomerInfoExpanded

    state = state.copy(
        qtyInput = "1",
        kodeInput = "",

        isEditItemVisible = false,

        cartItems = listOf(),

        customerKode = "000",
        customerNama = "UMUM",

        noTrx = nextNo,

        availableSatuan = listOf(),

        autoQty = autoQty,
        autoDisc = autoDisc,
        manualPrice = manualPrice,

        focusRequesterTarget = PenjualanState.FocusTarget.Kode,

        isCustomerInfoExpanded = customerInfoExpanded,
        isPpobExpanded = ppobExpanded
    )
}
