/*
 * Passes each code text change to the view model unchanged.
 */
package snr.keikopos.feature.transaksi.pembelian

internal class PembelianKodeInputChange(private val viewModel: PembelianViewModel) :
    (String) -> Unit {
    override fun invoke(kode: String) {
        viewModel.onKodeInputChange(kode)
    }
}
