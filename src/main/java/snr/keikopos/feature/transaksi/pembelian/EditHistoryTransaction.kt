/*
 * Delegates entirely to applyHistory with the selected history header.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliHeadModel

internal suspend fun PembelianViewModel.editHistoryTransaction(item: BeliHeadModel) {
    applyHistory(item)
}
