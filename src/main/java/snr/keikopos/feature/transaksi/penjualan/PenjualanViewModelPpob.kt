package snr.keikopos.feature.transaksi.penjualan

import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.MopulPostpaidModel
import snr.keikopos.models.MopulPrepaidModel
import snr.keikopos.models.PpobData
import snr.keikopos.services.PpobClient
import snr.keikopos.services.PpobException

/** The PPOB services as (service, category) pairs; "lainnya" lists the postpaid types not named here. */
internal val PPOB_SERVICES = listOf(
    "pulsa", "data", "pln", "etoll", "game", "voucher", "emeterai"
).map { it to "Prabayar" } + listOf("pln", "bpjs", "pdam", "lainnya").map { it to "Pascabayar" }

/** The upsell added to a PPOB product's base price, by its category, from the settings. */
internal fun PenjualanViewModel.ppobUpsell(category: String): Double = with(sessionManager) {
    when (category.lowercase()) {
        "pulsa" -> pulsaUpsell; "data" -> dataUpsell; "pln" -> plnUpsell; "etoll" -> etollUpsell
        "game" -> gameUpsell; "voucher" -> voucherUpsell; "pgn" -> pgnUpsell; "emeterai" -> emeteraiUpsell
        "postpaid" -> postpaidUpsell; else -> otherUpsell
    }
}.toDoubleLocale()

private fun PenjualanViewModel.ppobClient(): PpobClient? {
    val phone = sessionManager.iakPhone.orEmpty()
    if (phone.isBlank()) { notify("Akun PPOB belum disetting", ToastLevel.Warning); return null }
    return PpobClient(RepositoryHelper.defaultHttpClient, sessionManager.ppobBaseUrl, phone, sessionManager.iakApiKey.orEmpty())
}

/** Runs [block] against the service; a refusal or a failed connection becomes a toast. */
private fun PenjualanViewModel.ppobCall(done: () -> Unit, block: suspend (PpobClient) -> Unit) {
    val client = ppobClient() ?: return done()
    scope.launch {
        try { block(client) } catch (e: PpobException) { notify(e.message ?: "Transaksi PPOB gagal", ToastLevel.Danger) }
        catch (e: Exception) { notify("Layanan PPOB tidak dapat dihubungi: ${e.message}", ToastLevel.Danger) }
        finally { done() }
    }
}

fun PenjualanViewModel.togglePpob() {
    sessionManager.isPpobExpanded = !state.isPpobExpanded
    state = state.copy(isPpobExpanded = !state.isPpobExpanded)
}

fun PenjualanViewModel.onNoHpInputChange(v: String) { state = state.copy(noHpInput = v) }

fun PenjualanViewModel.selectPpobService(service: Pair<String, String>) {
    state = state.copy(
        selectedService = service.first, selectedCategory = service.second, isPostpaidCategory = service.second == "Pascabayar",
        selectedPrepaidItem = null, selectedPostpaidItem = null, kodePulsaInput = ""
    )
}

fun PenjualanViewModel.checkSaldo() {
    state = state.copy(isCheckingSaldo = true)
    // The button is disabled while checking, which drops its focus: focus goes back to Kode so the keys work again.
    ppobCall({ state = state.copy(isCheckingSaldo = false, focusRequesterTarget = PenjualanState.FocusTarget.Kode) }) { state = state.copy(iakBalance = it.balance()) }
}

/** The prepaid products of the chosen service for the entered customer number. */
fun PenjualanViewModel.openPrepaidList() {
    if (state.noHpInput.isBlank()) return notify("Isi nomor pelanggan dahulu", ToastLevel.Warning)
    state = state.copy(isFetchingPrepaidList = true)
    ppobCall({ state = state.copy(isFetchingPrepaidList = false) }) { c ->
        val list = c.prepaidPriceList().filter { it.type.equals(state.selectedService, true) }.sortedBy { it.price }
        state = state.copy(prepaidList = list, isPrepaidListVisible = true)
    }
}

fun PenjualanViewModel.selectPrepaidProduct(p: MopulPrepaidModel) {
    state = state.copy(selectedPrepaidItem = p, kodePulsaInput = p.productCode, isPrepaidListVisible = false)
}

fun PenjualanViewModel.closePpobDialogs() {
    state = state.copy(isPrepaidListVisible = false, isPostpaidListVisible = false, isPostpaidDetailVisible = false, postpaidBill = null)
}

/** Puts a paid PPOB product in the cart at its price plus its category's upsell and shows its result. */
private fun PenjualanViewModel.addPpobLine(d: PpobData, code: String, name: String, category: String) {
    val price = (d.price ?: 0.0) + ppobUpsell(category)
    val line = JualDetailModel(state.noTrx, code, "$name ${d.customerId.orEmpty()} SN ${d.sn.orEmpty()}", "PPOB", 1.0, 1.0, price, 0.0, price, state.selectedLokasi)
    state = state.copy(
        cartItems = listOf(line) + state.cartItems, ppobRefId = d.refId.orEmpty(), sn = d.sn.orEmpty(), status = d.status.orEmpty(),
        tglTrx = d.date.orEmpty(), tujuan = d.customerId.orEmpty(), iakBalance = d.balance ?: state.iakBalance
    )
    notify("${d.message}: $name", ToastLevel.Success)
}

fun PenjualanViewModel.processTopUp() {
    val p = state.selectedPrepaidItem ?: return notify("Pilih produk dahulu", ToastLevel.Warning)
    if (state.noHpInput.isBlank()) return notify("Isi nomor pelanggan dahulu", ToastLevel.Warning)
    state = state.copy(isIakProcessing = true, status = "")
    ppobCall({ state = state.copy(isIakProcessing = false, focusRequesterTarget = PenjualanState.FocusTarget.Kode) }) { c ->
        val d = c.topUp("KP${System.currentTimeMillis()}${(100..999).random()}", state.noHpInput.trim(), p.productCode)
        addPpobLine(d, p.productCode, p.description, p.type)
        state = state.copy(selectedPrepaidItem = null, kodePulsaInput = "")
    }
}

/** Ref id, serial number, status and date of the last PPOB transaction, for "Copy". */
fun PenjualanViewModel.ppobResultText() = "Ref: ${state.ppobRefId}\nTujuan: ${state.tujuan}\nSN: ${state.sn}\nStatus: ${state.status}\nTanggal: ${state.tglTrx}"

/** Refreshes the local postpaid list from the service (kept as is when it can't), then lists the chosen service's products. */
fun PenjualanViewModel.openPostpaidList() {
    val service = state.selectedService.lowercase()
    val named = PPOB_SERVICES.filter { it.second == "Pascabayar" && it.first != "lainnya" }.map { it.first }
    state = state.copy(isFetchingPostpaidList = true)
    ppobCall({ state = state.copy(isFetchingPostpaidList = false) }) { c ->
        try { c.refreshPostpaidPriceList(DatabaseHelper.database) } catch (e: Exception) { notify("Daftar pascabayar lokal dipakai: ${e.message}", ToastLevel.Warning) }
        loadPostpaidProducts(if (service == "lainnya") "exclude" else "include", if (service == "lainnya") named else listOf(service)) {
            state = state.copy(postpaidList = it, isPostpaidListVisible = true)
        }
    }
}

/** Picks a postpaid product and asks the bill of the entered customer number. */
fun PenjualanViewModel.selectPostpaidProduct(p: MopulPostpaidModel) {
    if (state.noHpInput.isBlank()) return notify("Isi nomor pelanggan dahulu", ToastLevel.Warning)
    state = state.copy(selectedPostpaidItem = p, isPostpaidListVisible = false, isPostpaidDetailVisible = true, postpaidBill = null, isIakProcessing = true)
    ppobCall({ state = state.copy(isIakProcessing = false) }) { c ->
        state = state.copy(postpaidBill = c.inquiry(p.code, state.noHpInput.trim(), "KP${System.currentTimeMillis()}${(100..999).random()}"))
    }
}

fun PenjualanViewModel.payPostpaid() {
    val bill = state.postpaidBill ?: return
    val p = state.selectedPostpaidItem ?: return
    state = state.copy(isIakProcessing = true)
    ppobCall({ state = state.copy(isIakProcessing = false) }) { c ->
        addPpobLine(c.payPostpaid(bill.trId ?: 0), p.code, "${p.nama} ${bill.customerName.orEmpty()} ${bill.period.orEmpty()}", "postpaid")
        state = state.copy(isPostpaidDetailVisible = false, postpaidBill = null)
    }
}
