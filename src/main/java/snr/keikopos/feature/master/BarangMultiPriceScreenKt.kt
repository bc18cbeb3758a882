package snr.keikopos.feature.master

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.toProperCase
import snr.keikopos.models.BarangMultiPriceModel

// Text-field and keyboard callbacks of the multi-price form, and the list item builder.
private fun resetModelWithCode(barangKode: String, modelState: MutableState<BarangMultiPriceModel>) {
    // Only the item code carries over; every other field goes back to its starting value.
    setModel(
        modelState,
        BarangMultiPriceModel("", "", barangKode, 1.0, 0.0, 0.0, "")
    )
}

/**
 * Input is discarded, so the bound value never changes.
 */
private fun noopChange(it: String) {}

private fun updateNameField(modelState: MutableState<BarangMultiPriceModel>, it: String) {
    // Proper-casing runs on every keystroke, so the field always shows the cased text.
    setModel(modelState, getModel(modelState).copy(BH_Nama = toProperCase(it)))
}

// Only digits are kept so that formatted input still parses as a number.
private fun updatePriceLevel1(modelState: MutableState<BarangMultiPriceModel>, it: String) {
    setModel(
        modelState,
        calculatePrices(
            currentModel = getModel(modelState).copy(
                BH_Harga1 = it.filter(Char::isDigit).toDoubleOrNull() ?: 0.0
            ),
            source = "Harga"
        )
    )
}

private fun updatePriceLevel2(modelState: MutableState<BarangMultiPriceModel>, it: String) {
    setModel(
        modelState,
        calculatePrices(
            currentModel = getModel(modelState).copy(
                BH_Harga2 = it.filter(Char::isDigit).toDoubleOrNull() ?: 0.0
            ),
            source = "Harga"
        )
    )
}

private fun updatePriceGroup(modelState: MutableState<BarangMultiPriceModel>, it: String) {
    setModel(
        modelState,
        calculatePrices(
            currentModel = getModel(modelState).copy(
                BH_Harga_Gab = it.filter(Char::isDigit).toDoubleOrNull() ?: 0.0
            ),
            source = "Harga_Gab"
        )
    )
}

private fun updateDescription(modelState: MutableState<BarangMultiPriceModel>, it: String) {
    setModel(modelState, getModel(modelState).copy(BH_Keterangan = it))
}

private fun launchSaveOnAction(
    scope: CoroutineScope,
    saveMultiPrice: suspend () -> Unit,
    keyboardScope: KeyboardActionScope,
) {
    // The save runs in a coroutine, so the keyboard action returns before saving ends.
    scope.launch { saveMultiPrice() }
}

private fun updateNameFieldTwo(modelState: MutableState<BarangMultiPriceModel>, it: String) {
    setModel(modelState, getModel(modelState).copy(BH_Nama = toProperCase(it)))
}

private fun updatePriceLevel1Two(modelState: MutableState<BarangMultiPriceModel>, it: String) {
    setModel(
        modelState,
        calculatePrices(
            currentModel = getModel(modelState).copy(
                BH_Harga1 = it.filter(Char::isDigit).toDoubleOrNull() ?: 0.0
            ),
            source = "Harga"
        )
    )
}

private fun updatePriceLevel2Two(modelState: MutableState<BarangMultiPriceModel>, it: String) {
    setModel(
        modelState,
        calculatePrices(
            currentModel = getModel(modelState).copy(
                BH_Harga2 = it.filter(Char::isDigit).toDoubleOrNull() ?: 0.0
            ),
            source = "Harga"
        )
    )
}

private fun updatePriceGroupTwo(modelState: MutableState<BarangMultiPriceModel>, it: String) {
    setModel(
        modelState,
        calculatePrices(
            currentModel = getModel(modelState).copy(
                BH_Harga_Gab = it.filter(Char::isDigit).toDoubleOrNull() ?: 0.0
            ),
            source = "Harga_Gab"
        )
    )
}

private fun updateDescriptionTwo(modelState: MutableState<BarangMultiPriceModel>, it: String) {
    setModel(modelState, getModel(modelState).copy(BH_Keterangan = it))
}

private fun launchSaveOnActionTwo(
    scope: CoroutineScope,
    saveMultiPrice: suspend () -> Unit,
    keyboardScope: KeyboardActionScope,
) {
    scope.launch { saveMultiPrice() }
}

private fun addMultiPriceItems(
    listMultiPriceState: MutableState<List<BarangMultiPriceModel>>,
    scope: CoroutineScope,
    deleteMultiPrice: (BarangMultiPriceModel, Int) -> Unit,
    isWideScreenState: State<Boolean>,
    lazyColumn: LazyListScope,
) {
    // Items come from the current list value, and each row shares the same delete callback.
    lazyColumn.items(
        items = getListMultiPrice(listMultiPriceState),
        itemContent = multiPriceListItemContent(
            scope = scope,
            deleteMultiPrice = deleteMultiPrice,
            isWideScreenState = isWideScreenState,
        ),
    )
}
