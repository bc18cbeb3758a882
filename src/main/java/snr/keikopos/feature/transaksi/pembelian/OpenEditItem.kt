package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.global.formatDecimal
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel

internal suspend fun PembelianViewModel.openEditItem(item: BeliDetailModel, index: Int) {
    // Fetch barang master for multi-price re-populate
    val barang = barangRepository.getBarangByKode(item.kodeBarang ?: "")
    val multiPrices = barang?.multiPrices?.toMutableList() ?: mutableListOf()
    if (barang != null) {
        val baseUnit = barang.satuan ?: ""
        // Make sure the base unit is selectable as well
        if (baseUnit.isNotBlank() && multiPrices.none { it.satuan == baseUnit }) {
            // Inserted at index 0 with qty 1.0, so the base unit is listed first and converts
            // one to one.
            multiPrices.add(0, BarangMultiPriceModel(
                id = "BASE-${item.kodeBarang}",
                satuan = baseUnit,
                kode = item.kodeBarang ?: "",
                qty = 1.0,
                harga = barang.harga,
                hargaGab = barang.harga,
                barcode = ""
            ))
        }
    }

    // A null konversi is treated as the base unit.
    val konversi = item.konversi ?: 1.0
    val baseQty = item.qty ?: 0.0
    // Qty and HPP are stored per base unit; convert them to the selected unit for display.
    val priceQty = baseQty / konversi
    // Whole quantities drop the decimal part, so 2.0 is shown as "2".
    val qtyText = (if (priceQty % 1.0 == 0.0) priceQty.toLong().toString() else formatDecimal(priceQty, 2))
    val baseHpp = item.hpp ?: 0.0
    val priceHpp = baseHpp * konversi
    val hppText = formatDecimal(priceHpp, 2)
    
    // The discount is cut to a whole number. editItemIndex records which cart row is being
    // edited.
    state = state.copy(
        listMultiPrice = multiPrices,
        editQtyInput = qtyText,
        editHPPInput = hppText,
        editDiscountInput = (item.subDiscount ?: 0.0).toLong().toString(),
        editSatuanInput = item.satuan2 ?: "",
        editLokasiInput = item.lokasiKode ?: "",
        editItemIndex = index,
        showEditItemDialog = true,
    )
}
