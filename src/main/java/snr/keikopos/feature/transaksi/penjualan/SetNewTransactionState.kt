package snr.keikopos.feature.transaksi.penjualan

fun PenjualanViewModel.setNewTransactionState(nextNo: String) {
    // These toggles are re-read from the session, so user preferences survive the reset while the
    // cart, payment and discounts are cleared.
    val autoQty = sessionManager.autoQty
    val autoDisc = sessionManager.autoDisc
    val manualPrice = sessionManager.manualPrice
    val ppobExpanded = sessionManager.isPpobExpanded
    val customerInfoExpanded = sessionManager.isCustomerInfoExpanded
    // Focus returns to the code field, ready for the next item entry.
    val targetFocusField = PenjualanState.FocusTarget.Kode

    state = state.copy(
        barcodeResep = "",
        ddmQty = "1",
        barcode = "",

        showEditItem = false,

        cart = listOf(),

        noKassa = "000",
        noStand = "UMUM",
        totalPay = 0.0,
        selectedPayment = null,

        selectedNoTrx = nextNo,

        tempMultiPrices = listOf(),

        selectedPaymentName = "",
        showPriceInputError = false,

        ddmKategoriHarga = "0",
        ddmDisc1 = "0",
        ddmDisc2 = "0",
        ddmDisc3 = "0",

        isSubDiscValError = false,
        isUnitDiscValError = false,

        dppRp = "0",
        selectedDpp = null,

        autoQty = autoQty,
        autoDisc = autoDisc,
        manualPrice = manualPrice,

        focusField = targetFocusField,

        isCustomerInfoExpanded = customerInfoExpanded,
        isPpobExpanded = ppobExpanded
    )
}
