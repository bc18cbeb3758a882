package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel

/** What one purchase saves: its head and lines, with the item prices it changes. */
data class PembelianPayload(
    val head: BeliHeadModel,
    val details: List<BeliDetailModel>,
    val barangUpdates: List<BarangModel>? = null,
    val barangMultiPriceUpdates: List<BarangMultiPriceModel>? = null
)
