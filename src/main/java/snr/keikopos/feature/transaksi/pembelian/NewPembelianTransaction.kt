package snr.keikopos.feature.transaksi.pembelian

import java.util.UUID

import snr.keikopos.models.BeliHeadModel
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

internal suspend fun PembelianViewModel.newTransaction() {
    val noTrx = IdGenerator.generateTrxNo(TransactionType.PEMBELIAN)
    // Supplier defaults to code 000, UMUM, with all amounts zero. Cart and unit list are
    // emptied so nothing from the previous transaction carries over; the locations stay loaded.
    state = state.copy(
        beliHead = BeliHeadModel(
            id = UUID.randomUUID().toString(),
            noTrx = noTrx,
            kodeSupplier = "000",
            namaSupplier = "UMUM",
            subTotal = 0.0,
            discount = 0.0,
            ppn = 0.0,
            total = 0.0,
            bayar = 0.0,
            active = true,
            uname = sessionManager.userId,
        ),
        cartItems = emptyList(),
        listMultiPrice = emptyList(),
    )
}
