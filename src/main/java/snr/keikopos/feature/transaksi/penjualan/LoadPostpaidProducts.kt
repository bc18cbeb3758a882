/*
 * Loads the postpaid pricelist once from the local database, optionally filtered by type, maps
 * each row to a MopulPostpaidModel and passes the list to onResult.
 */
package snr.keikopos.feature.transaksi.penjualan

import kotlinx.coroutines.flow.first

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.MopulPostpaidModel

suspend fun PenjualanViewModel.loadPostpaidProducts(
    category: String,
    types: List<String>,
    onResult: (List<MopulPostpaidModel>) -> Unit
) {
    try {
        val dao = DatabaseHelper.database.mopulPricelistPostpaidDao()

        // Category is matched ignoring case and the types are lowercased; any other category loads
        // every row and ignores types, and first() takes only one emission.
        val all = when (category.lowercase()) {
            "include" -> dao.selectAllIncludingTypes(types.map { it.lowercase() }).first()
            "exclude" -> dao.selectAllExcludingTypes(types.map { it.lowercase() }).first()
            else -> dao.selectAll().first()
        }
            .map {
                MopulPostpaidModel(
                    it.id,
                    null,
                    it.code,
                    null,
                    it.nama,
                    null,
                    null,
                    null,
                    null,
                    null
                )
            }

        onResult(all)

    } catch (e: Exception) {
        // Errors are only printed; if the query or mapping fails, onResult is not called.
        println("Error loadPostpaidProducts: ${e.message}")
    }
}
