/*
 * Persists either a held sale or a completed sale, then updates the screen state. The pending
 * branch only stores the sale and hands its state update to updateStateOnMain on the main
 * dispatcher. The completed branch stores the sale, then adjusts the customer's point balance,
 * then starts a reload, then optionally prints, and finally opens the change dialog. Any exception
 * caught by the outer try clears isLoading and shows a danger toast with its message.
 */
package snr.keikopos.feature.transaksi.penjualan

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel

internal suspend fun PenjualanViewModel.saveTransactionFlow(
    isPending: Boolean,
    head: JualHeadModel,
    details: List<JualDetailModel>,
    isNotUmum: Boolean,
    pointsEarned: Double,
    pointTotalInput: Double,
    shouldPrint: Boolean,
    cashTotalInput: Double,
    cardTotalInput: Double,
) {
    try {
        if (isPending) {
            jualRepository.savePendingTransaction(head, details)
            withContext(Dispatchers.Main) { updateStateOnMain() }
        } else {
            // Save Transaction
            jualRepository.saveTransaction(head, details)

            // Update Customer Point
            if (isNotUmum) {
                try {
                    customerRepository.getCustomerByKode(state.customerKode)?.let { currentCust ->
                        val updatedPoints = (currentCust.point ?: 0.0) + pointsEarned - pointTotalInput
                        customerRepository.saveCustomer(currentCust.copy(point = updatedPoints))
                    }
                } catch (e: Exception) {
                    // A failed point update does not fail the saved transaction
                }
            }

            // The reload runs as its own coroutine, so printing and the dialog do not wait for it,
            // and its exceptions are not caught by this try.
            scope.launch { reloadAfterSave() }

            if (shouldPrint) {
                // Subtotal, discount, total and change are read from the current state, while the
                // cash and card amounts come from the arguments.
                printReceipt(
                    noTrx = head.noTrx,
                    customerName = state.customerNama,
                    details = details,
                    subtotal = state.subtotal,
                    discount = state.discAkhirInput.toDoubleLocale(),
                    total = state.grandTotal,
                    cash = cashTotalInput,
                    card = cardTotalInput,
                    change = state.kembali,
                    kasir = sessionManager.userName ?: "",
                    isReprint = false
                )
            }

            // lastChange keeps the change amount for the dialog that showChangeModal opens.
            state = state.copy(
                isLoading = false,
                showChangeModal = true,
                lastChange = state.kembali
            )
        }
    } catch (e: Exception) {
        state = state.copy(
            isLoading = false,
            toastMessage = "Gagal menyimpan transaksi: ${e.message}",
            toastLevel = ToastLevel.Danger
        )
    }
}
