/*
 * Shows, adds and deletes the multi-price rows of one item code, where each row holds a unit, a
 * quantity, a unit price, a combined price and an optional barcode. BarangMultiPriceScreen owns
 * all state: the row list, a loading flag, the form model and the shared toast level. It hands
 * suspend lambdas for loading, saving and deleting down to multiPriceForm and multiPriceItems,
 * which launch them in the screen's coroutine scope. Each successful save or delete calls loadData
 * again, so the list always comes fresh from the repository. The form's update helpers filter text
 * input and pass it through calculatePrices, which keeps the two price fields consistent.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.AppState
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toProperCase
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.util.BackHandler

/*
 * Screen for the multi-price rows of one item: loads, saves and deletes the rows
 * and lays out the form and the list.
 */

@Composable
fun BarangMultiPriceScreen(

    barangKode: String,


    hargaJualDasar: Double,
    onBack: () -> Unit,
) {
    // Read through the delegate, so a change in AppState recomposes the screen and flips the form
    // and list between wide and narrow layouts.
    val isWideScreen by AppState.isWideScreenState
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Shared by every message: each path sets it just before launching showSnackbar, and
    // snackbarContent reads it when the snackbar is drawn, which sets the toast's colour level.
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }


    val repositorySwitcher = LocalRepositorySwitcher.current


    // Taken from the composition-local switcher, so this screen works with whichever repository
    // that switcher currently supplies.
    val barangRepo = repositorySwitcher.barangRepository
    // Attached to the Satuan field in both form layouts; only one layout is composed at a time, so
    // the requester is never attached twice.
    val focusSatuan = remember { FocusRequester() }

    // Holds the rows last returned by the repository, sorted by id; it is replaced wholesale on
    // each load, never edited in place.
    val multiPriceList = remember { mutableStateOf<List<BarangMultiPriceModel>>(emptyList()) }
    // True only while loadData runs; while set, the list area shows a spinner instead of the rows
    // or the empty text.
    val isLoading = remember { mutableStateOf(false) }


    // Hands the platform back action to the same callback as the close button and Escape.
    BackHandler { onBack() }

    // The form starts with the current item code, a blank unit and qty 1.0.
    val model = remember {
        mutableStateOf(
            BarangMultiPriceModel(
                id = "",
                kode = barangKode,
                barcode = "",
                qty = 1.0,
                harga = 0.0,
                hargaGab = 0.0,
                satuan = ""
            )
        )
    }


    // Fetches every row for barangKode, replacing multiPriceList on success; saveMultiPrice,
    // deleteMultiPrice and the first-entry effect all await it.
    val loadData: suspend () -> Unit = {
        isLoading.value = true
        try {

            val list = barangRepo.getMultiPriceByBarang(barangKode)
            // Rows are ordered by id, which is the item code plus the unit, so for one item the
            // list follows unit text order, e.g. "Dus" before "Pcs".
            multiPriceList.value = list.sortedBy { it.id}
        } catch (e: Exception) {
            // A load error is shown; the list keeps its previous value, and the finally block
            // always clears the spinner.
            toastLevel.value = ToastLevel.Danger
            // The snackbar runs in its own coroutine because showSnackbar suspends until the
            // message is dismissed; awaiting it here would keep the finally block, and so the
            // spinner, waiting as well.
            scope.launch { snackbarHostState.showSnackbar("Gagal memuat satuan: ${e.message}") }
        } finally {
            isLoading.value = false
        }
    }


    // Validates the form, writes it as one row, then reloads the list and resets the form; a blank
    // or null unit stops it before any repository call.
    val saveMultiPrice: suspend () -> Unit = {

            val currentModel = model.value
            if (currentModel.satuan.isNullOrBlank()) {
                // A warning toast is set before the message is launched, so the snackbar is drawn
                // with the right level.
                toastLevel.value = ToastLevel.Warning
                scope.launch {
                    snackbarHostState.showSnackbar("Satuan tidak boleh kosong!")
                }
            } else {
                try {

                    // The row id is the item code followed by the unit
                    val finalModel = currentModel.copy(
                        id = barangKode + currentModel.satuan,
                        kode =barangKode
                    )

                    // The id is derived from code and unit, e.g. kode "BRG01" with unit "Dus"
                    // gives "BRG01Dus", so saving the same unit again sends the same id to the
                    // repository.
                    barangRepo.saveMultiPrice(finalModel)
                    toastLevel.value = ToastLevel.Success
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            "Satuan berhasil ditambahkan!"
                        )
                    }

                    // loadData catches its own errors, so a failed reload does not reach this
                    // catch, and the form is still reset afterwards.
                    loadData()
                    // The form is reset to a blank unit with qty 1.0, which is the same starting
                    // state as the initial model.
                    model.value = BarangMultiPriceModel(
                        id = "",
                        kode = barangKode,
                        barcode = "",
                        qty = 1.0,
                        harga = 0.0,
                        hargaGab = 0.0,
                        satuan = ""
                    )
                    // Focus returns to Satuan for the next entry only when AppState reports a
                    // hardware keyboard.
                    if (AppState.isHardwareKeyboardAvailable) {
                        focusSatuan.requestFocus()
                    }
                    scope.launch {
                        delay(500)
                    }
                } catch (e: Exception) {
                    toastLevel.value = ToastLevel.Danger
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            "Gagal menambah satuan: ${e.message}"
                        )
                    }
                }
            }
    }


    // Removes the tapped row by its id and reloads the list; there is no confirmation step before
    // the repository call.
    val deleteMultiPrice: suspend (BarangMultiPriceModel) -> Unit = { item ->

            try {
                barangRepo.deleteMultiPrice(item.id)
                toastLevel.value = ToastLevel.Success
                scope.launch {
                    snackbarHostState.showSnackbar(
                        "Satuan dihapus"
                    )
                }
                // The list is reloaded from the repository rather than having the item removed
                // locally, so what is shown always matches stored data.
                loadData()
                scope.launch {
                    delay(500)
                }
            } catch (e: Exception) {
                toastLevel.value = ToastLevel.Danger
                scope.launch {
                    snackbarHostState.showSnackbar(
                        "Gagal menghapus satuan: ${e.message}"
                    )
                }
            }
    }
    // Keyed on Unit, so it runs once when the screen enters composition: load first, then a 100 ms
    // pause, then the focus request.
    LaunchedEffect(Unit) {
        loadData()
        delay(100)
        // Same rule as after a save: Satuan is focused automatically only when a hardware keyboard
        // is present.
        if (AppState.isHardwareKeyboardAvailable) {
            focusSatuan.requestFocus()
        }
    }

    // Escape or Back closes the screen
    val handleEscape: (KeyEvent) -> Boolean = { event ->
        if (event.type == KeyEventType.KeyDown && (event.key == Key.Escape || event.key == Key.Back)) {
            onBack(); true
        } else false
    }

    // The key handler sits on the outer column, so Escape or Back reaches it from any focused
    // child that does not consume the key; it acts on KeyDown only, so one press calls onBack once
    // rather than again on key up.
    Column(
        modifier = Modifier.wrapContentHeight().onKeyEvent(handleEscape)
    ) {
        LocalHeaderSection(
            title = "Multi Price",
            subtitle = "Kode: $barangKode",
            onClose = onBack
        )

        Box(
            modifier = Modifier.wrapContentHeight()
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
            ) {


                // Shows the item's base selling price for reference only: it is read-only, its
                // change handler ignores input, and its width is 30% on wide screens and full
                // width otherwise.
                CommonCompactOutlinedInput(
                    value = formatThousandSeparator(hargaJualDasar),
                    onValueChange = { },
                    label = "Harga Jual Dasar",
                    modifier = Modifier.fillMaxWidth(
                        if (isWideScreen) 0.3f else 1f
                    ),
                    readOnly = true,
                    textAlign = TextAlign.End,

                    )
                Spacer(modifier = Modifier.height(16.dp))

                // The entry form sits in a tinted card; it gets the save lambda, the focus
                // requester and the shared model state.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
                    )
                ) { multiPriceForm(scope, saveMultiPrice, isWideScreen, focusSatuan, model) }

                Spacer(modifier = Modifier.height(16.dp))
                // Column titles for the list below; their weights line up with the cells in
                // multiPriceItems.
                Surface(
                    shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) { priceInfoRow(isWideScreen) }
                Box(

                ) {
                    // Branch order matters: loading wins over an empty list, so the empty text is
                    // shown only after a load has finished with no rows.
                    when {
                        isLoading.value -> CircularProgressIndicator(
                            modifier = Modifier.align(
                                Alignment.Center
                            )
                        )

                        multiPriceList.value.isEmpty() -> Text(
                            "Belum ada data multi price",
                            modifier = Modifier.align(Alignment.Center),
                            color = MaterialTheme.colorScheme.outline
                        )

                        else -> LazyColumn(
                                modifier = Modifier.wrapContentHeight()
                                ) {
                                // The state holder itself is passed, so the rows read list.value
                                // when the lazy list is built.
                                multiPriceItems(
                                    list = multiPriceList,
                                    scope = scope,
                                    deleteMultiPrice = deleteMultiPrice,
                                    isWideScreen = isWideScreen
                                )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Closes the screen through the same onBack used by the header, Escape and the
                // back handler.
                CommonCompactOutlinedButton(onClick = onBack, text = "TUTUP", modifier = Modifier.align(Alignment.End).width(120.dp))
            }
            // Placed in the Box over the form and list, anchored bottom-centre, and draws each
            // message through snackbarContent with the current toast level.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp)
            ) { snackbarContent(toastLevel, it) }
        }
    }
}

// The entry form of one unit; typing a price recomputes the other one (calculatePrices).
@Composable
fun ColumnScope.multiPriceForm(
    scope: CoroutineScope,
    saveMultiPrice: suspend () -> Unit,
    isWideScreen: Boolean,
    focusSatuan: FocusRequester,
    model: MutableState<BarangMultiPriceModel>
) {
    // An inner Column gives padding inside the card; both layouts bind the same fields to the same
    // update helpers and differ only in arrangement.
    Column(modifier = Modifier.padding(12.dp)) {
        // Wide layout puts the four value fields in one row, weighted 1, 1, 1.2, 1.2 like the list
        // columns, with barcode and save on a second row.
        if (isWideScreen) {
            // WIDE: top = satuan, qty, harga satuan, harga gabungan ; bottom = barcode + save button
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
            ) {
                // Every keystroke goes through updateSatuan, which applies toProperCase, so the
                // field always shows the converted text.
                CommonCompactOutlinedInput(
                    value = model.value.satuan.orEmpty(),
                    onValueChange = { updateSatuan(model, it) },
                    label = "Satuan",
                    modifier = Modifier.weight(1f).focusRequester(focusSatuan),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                )
                // The field shows qty cut to a whole number, e.g. 2.5 shows as "2", while the
                // visual transformation adds thousand separators only on screen.
                CommonCompactOutlinedInput(
                    value = model.value.qty?.toLong()?.toString().orEmpty(),
                    onValueChange = { updateQty(model, it) },
                    label = "Qty",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                )

                CommonCompactOutlinedInput(
                    value = model.value.harga?.toLong()?.toString().orEmpty(),
                    onValueChange = { updateHarga(model, it) },
                    label = "Harga Satuan",
                    modifier = Modifier.weight(1.2f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                )

                // Editing the combined price recomputes the unit price as hargaGab / qty; the unit
                // price field then shows the truncated whole number.
                CommonCompactOutlinedInput(
                    value = model.value.hargaGab?.toLong()?.toString().orEmpty(),
                    onValueChange = { updateHargaGab(model, it) },
                    label = "Harga Gabungan",
                    modifier = Modifier.weight(1.2f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Row 2: Barcode and Save button
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                // Pressing Done on the barcode field saves the form, the same as tapping SIMPAN,
                // so keyboard entry can finish without the button.
                CommonCompactOutlinedInput(
                    value = model.value.barcode.orEmpty(),
                    onValueChange = { updateBarcode(model, it) },
                    label = "Barcode",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { scope.launch { saveMultiPrice() } }),
                )

                // Launches the save in the screen's scope; validation and messages all happen
                // inside saveMultiPrice.
                CommonCompactButton(
                    modifier = Modifier.width(150.dp),
                    text = "SIMPAN",
                    onClick = { scope.launch { saveMultiPrice() } },
                    leadingIcon = Icons.Default.Add,
                )
            }
        } else {
            // NARROW: stacked layout
            // Row 1: satuan, qty
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Narrow layout stacks the fields two per row, with barcode and a full-width save
                // button underneath.
                CommonCompactOutlinedInput(
                    value = model.value.satuan.orEmpty(),
                    onValueChange = { updateSatuan(model, it) },
                    label = "Satuan",
                    modifier = Modifier.weight(1f).focusRequester(focusSatuan),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                )
                CommonCompactOutlinedInput(
                    value = model.value.qty?.toLong()?.toString().orEmpty(),
                    onValueChange = { updateQty(model, it) },
                    label = "Qty",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Row 2: harga satuan, harga gabungan
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Same handler and display rules as the wide layout's unit price field, only with
                // equal weights in a two-field row.
                CommonCompactOutlinedInput(
                    value = model.value.harga?.toLong()?.toString().orEmpty(),
                    onValueChange = { updateHarga(model, it) },
                    label = "Harga Satuan",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                )

                CommonCompactOutlinedInput(
                    value = model.value.hargaGab?.toLong()?.toString().orEmpty(),
                    onValueChange = { updateHargaGab(model, it) },
                    label = "Harga Gabungan",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Row 3: Barcode
            CommonCompactOutlinedInput(
                value = model.value.barcode.orEmpty(),
                onValueChange = { updateBarcode(model, it) },
                label = "Barcode",
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { scope.launch { saveMultiPrice() } }),
            )

            // The narrow save button below is full width and launches the same saveMultiPrice as
            // the Done action above it.
            Spacer(modifier = Modifier.height(12.dp))

            // Row 4: Save button (full width)
            CommonCompactButton(
                modifier = Modifier.fillMaxWidth(),
                text = "SIMPAN",
                onClick = { scope.launch { saveMultiPrice() } },
                leadingIcon = Icons.Default.Add,
            )
        }
    }
}

// Text-field callbacks of the multi-price form.
private fun updateSatuan(modelState: MutableState<BarangMultiPriceModel>, text: String) {
    // The stored unit is the proper-cased text, so the saved id and the shown value both use that
    // form.
    modelState.value = modelState.value.copy(satuan = text.toProperCase())
}

// Allow typing digits only (UI may show separators via visualTransformation)
private fun updateQty(modelState: MutableState<BarangMultiPriceModel>, text: String) {
    // Only digits are kept, so "1.5" becomes 15.0 and empty text becomes 0.0; source "Harga" then
    // recomputes hargaGab, e.g. qty 12 with harga 5000 gives 60000.
    modelState.value = calculatePrices(
        currentModel = modelState.value.copy(qty = text.filter(Char::isDigit).toDoubleOrNull() ?: 0.0),
        source = "Harga"
    )
}

// Only digits are kept so that formatted input still parses as a number.
private fun updateHarga(modelState: MutableState<BarangMultiPriceModel>, text: String) {
    // A typed "5.000" keeps its digits and becomes 5000.0; with qty 3 calculatePrices sets
    // hargaGab to 15000.
    modelState.value = calculatePrices(
            currentModel = modelState.value.copy(
                harga = text.filter(Char::isDigit).toDoubleOrNull() ?: 0.0
            ),
            source = "Harga"
        )
}

private fun updateHargaGab(modelState: MutableState<BarangMultiPriceModel>, text: String) {
    // Source "Harga_Gab" divides by qty, e.g. hargaGab 10000 with qty 3 stores harga as 3333.33…,
    // which the field shows as "3333".
    modelState.value = calculatePrices(
            currentModel = modelState.value.copy(
                hargaGab = text.filter(Char::isDigit).toDoubleOrNull() ?: 0.0
            ),
            source = "Harga_Gab"
        )
}

private fun updateBarcode(modelState: MutableState<BarangMultiPriceModel>, text: String) {
    // Blank barcode text is stored as null; the field shows it again as an empty string through
    // orEmpty.
    modelState.value = modelState.value.copy(barcode = text.ifBlank { null })
}

// Header row of column titles; the barcode column is shown on wide screens only.
@Composable
fun priceInfoRow(isWideScreen: Boolean, ) {
    // Cell weights 1, 1, 1.2, 1.2 and 1.2 for barcode match the rows in multiPriceItems, and
    // "Aksi" is fixed at 60 dp to match the delete button.
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text("Satuan", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
        Text("Qty", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium)
        Text("Harga", modifier = Modifier.weight(1.2f), fontWeight = FontWeight.Bold, textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium)
        Text("Harga Gab", modifier = Modifier.weight(1.2f), fontWeight = FontWeight.Bold, textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium)
        // Barcode is added only on wide screens, the same condition multiPriceItems uses, so
        // header and rows keep the same column count.
        if (isWideScreen) Text("Barcode", modifier = Modifier.weight(1.2f), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
        Text("Aksi", modifier = Modifier.width(60.dp), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Draws one snackbar message with the level currently held in toastLevel, read when the message is
 * drawn rather than when it was posted.
 */
@Composable
fun snackbarContent(toastLevel: MutableState<ToastLevel>, data: SnackbarData) {
    CustomToastSnackbar(data, toastLevel.value)
}

// Recomputes the dependent price from the field named by source; a zero qty leaves the model unchanged.
internal fun calculatePrices(currentModel: BarangMultiPriceModel, source: String): BarangMultiPriceModel {
    // A null qty counts as zero.
    val q = currentModel.qty ?: 0.0
    // With qty zero no price is recomputed, so neither a multiply by zero nor a division by zero
    // happens and the other price keeps its old value.
    if (q == 0.0) return currentModel
    // Only "Harga" and "Harga_Gab" are recognised; any other source returns the model as it was.
    return when (source) {
        "Harga" -> currentModel.copy(hargaGab = q * (currentModel.harga ?: 0.0))
        "Harga_Gab" -> currentModel.copy(harga = (currentModel.hargaGab ?: 0.0) / q)
        else -> currentModel
    }
}

fun LazyListScope.multiPriceItems(
    list: MutableState<List<BarangMultiPriceModel>>,
    scope: CoroutineScope,
    deleteMultiPrice: suspend (BarangMultiPriceModel) -> Unit,
    isWideScreen: Boolean,
) {
    // Each row is keyed by its id; Compose requires keys to be unique within a lazy list.
    items(list.value, key = { it.id }) { item ->
        // The cells follow priceInfoRow's weights.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(item.satuan.orEmpty(), modifier = Modifier.weight(1f))
            // Stored values are formatted with separators here, so a fractional price such as
            // 3333.33 goes through formatThousandSeparator rather than the form's whole-number
            // display.
            Text(formatThousandSeparator(item.qty), modifier = Modifier.weight(1f), textAlign = TextAlign.End)
            Text(formatThousandSeparator(item.harga), modifier = Modifier.weight(1.2f), textAlign = TextAlign.End)
            Text(formatThousandSeparator(item.hargaGab), modifier = Modifier.weight(1.2f), textAlign = TextAlign.End)
            // The barcode cell follows the same wide-screen rule as the header row.
            if (isWideScreen) Text(item.barcode.orEmpty(), modifier = Modifier.weight(1.2f), textAlign = TextAlign.Center)
            // The button is 60 dp wide to sit under the "Aksi" title, and each tap launches
            // deleteMultiPrice for this row.
            IconButton(onClick = { scope.launch { deleteMultiPrice(item) } }, modifier = Modifier.width(60.dp)) {
                Icon(Icons.Default.Delete, contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}
