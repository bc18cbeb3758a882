/*
 * Prepares the edit dialog for one cart line: loads the item and its multi-price units, adds the
 * base unit when it is missing, converts the line's quantity and price by its konversi and writes
 * the results into the view state.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JualDetailModel

suspend fun PenjualanViewModel.openEditItem(item: JualDetailModel, index: Int) {
    try {
        val barangRaw = barangRepository.getVBarangByKode(item.kodeBarang ?: "")
        val multiPrices = barangRepository.getMultiPriceByBarang(item.kodeBarang ?: "").toMutableList()

        // Make sure the item's base unit is selectable even without a multi-price entry
        barangRaw?.let { barang ->
            val baseUnit = barang.satuan ?: ""
            // The base unit is added only when no multi-price entry already uses it. It goes at
            // index 0 with qty 1.0.
            if (baseUnit.isNotBlank() && multiPrices.none { it.satuan == baseUnit }) {
                multiPrices.add(
                    0,
                    BarangMultiPriceModel(
                        id = "BASE-${item.kodeBarang}",
                        satuan = baseUnit,
                        kode = item.kodeBarang ?: "",
                        qty = 1.0,
                        harga = barang.harga,
                        hargaGab = barang.harga,
                        barcode = ""
                    )
                )
            }
        }

        // Quantity is divided and price multiplied by konversi, with null counting as 1: konversi
        // 12, qty 24 and harga 500 give 2 and 6000 in the form.
        val unitMultiplier = item.konversi ?: 1.0
        val qtyInUnit = (item.qty ?: 0.0) / unitMultiplier
        val hargaInUnit = (item.harga ?: 0.0) * unitMultiplier

        // editItemIndex records which cart line the dialog edits; availableSatuan is the unit list
        // the dialog offers, with the base unit first when it was added above.
        state = state.copy(
            isEditItemVisible = true,
            editItemIndex = index,
            editQtyInput = inputText(qtyInUnit),
            editHargaInput = inputText(hargaInUnit),
            editDiscountInput = inputText(item.subDiscount ?: 0.0),
            editSatuanInput = item.satuan ?: "",
            editLokasiInput = item.lokasi ?: "",
            availableSatuan = multiPrices
        )

    } catch (e: Exception) {
        // Any lookup failure shows a danger toast and leaves the state unchanged, so the dialog
        // does not open.
        notify("Error: ${e.message}", ToastLevel.Danger)
    }
}
