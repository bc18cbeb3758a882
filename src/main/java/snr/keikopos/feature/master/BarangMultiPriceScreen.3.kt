package snr.keikopos.feature.master

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.ThousandSeparatorTransformation

@Composable
fun BarangMultiPriceScreen(
    barang: BarangEntity,
    multiPrice: List<MultiPriceItem>,
    isSaving: Boolean,
    saveMultiPrice: suspend () -> Unit,
    deleteMultiPrice: (MultiPriceItem) -> Unit,
    onShareMultiPrice: (MultiPriceItem) -> Unit,
    onAddMultiPrice: () -> Unit,
    canSwipeBack: Boolean = false,
    onSwipeBack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val scope = rememberCoroutineScope()
    // isWideScreen is read by delegation, so a change in width recomposes the card and swaps its
    // layout.
    val isWideScreen by rememberIsWideScreen()

    // The form state lives only in this composable and is not saved across process death. Callers
    // see it only through the model state passed to the card and list.
    val model = remember { mutableStateOf(BarangMultiPriceModel.empty(barang.id)) }
    val focusSatuan = remember { FocusRequester() }

    val tableWeights = BarangMultiPriceTableWeights

    // The remember call above has no key, so it would keep the previous item's model when barang
    // changes. This effect resets the form for the new id. On first composition it also runs and
    // swaps one empty model for another.
    LaunchedEffect(barang.id) {
        model.value = BarangMultiPriceModel.empty(barang.id)
    }

    // Focus moves to Satuan only when canSwipeBack becomes true. It does not move on first show
    // while canSwipeBack is false.
    LaunchedEffect(canSwipeBack) {
        if (canSwipeBack) {
            focusSatuan.safeRequestFocus()
        }
    }

    Column(
        modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
    ) {
        BarangMultiPriceCard(
            scope = scope,
            saveMultiPrice = saveMultiPrice,
            isWideScreen = isWideScreen,
            focusSatuan = focusSatuan,
            model = model
        )
        // weight(1f) gives the list all the height left below the card, so the card keeps its
        // natural height.
        MultiPriceListSection(
            multiPrice = multiPrice,
            isSaving = isSaving,
            canSwipeBack = canSwipeBack,
            model = model,
            deleteMultiPrice = deleteMultiPrice,
            onShareMultiPrice = onShareMultiPrice,
            onAddMultiPrice = onAddMultiPrice,
            tableWeights = tableWeights,
            modifier = Modifier.weight(1f)
        )
    }
}

@Composable
private fun ColumnScope.BarangMultiPriceCard(
    scope: CoroutineScope,
    saveMultiPrice: suspend () -> Unit,
    isWideScreen: Boolean,
    focusSatuan: FocusRequester,
    model: MutableState<BarangMultiPriceModel>
) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(12.dp)
    ) {
        BarangMultiPriceCardContent(
            scope = scope,
            saveMultiPrice = saveMultiPrice,
            isWideScreen = isWideScreen,
            focusSatuan = focusSatuan,
            model = model
        )
    }
}

@Composable
private fun ColumnScope.BarangMultiPriceCardContent(
    scope: CoroutineScope,
    saveMultiPrice: suspend () -> Unit,
    isWideScreen: Boolean,
    focusSatuan: FocusRequester,
    model: MutableState<BarangMultiPriceModel>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        // Both branches edit the same fields of the same model, so entered values survive a switch
        // between wide and narrow. Any change to a field must be made in both branches.
        if (isWideScreen) {
            // WIDE: top = satuan, qty, harga satuan, harga gabungan ; bottom = barcode + save button
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
            ) {
                CommonCompactOutlinedInput(
                    value = model.value.satuan.orEmpty(),
                    onValueChange = { model.value = model.value.copy(satuan = it) },
                    label = "Satuan",
                    modifier = Modifier.weight(1f).focusRequester(focusSatuan),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                )
                CommonCompactOutlinedInput(
                    value = model.value.qty?.toLong()?.toString().orEmpty(),
                    onValueChange = {
                        // Allow typing digits only (UI may show separators via visualTransformation)
                        val cleaned = it.filter { ch -> ch.isDigit() }
                        val v = cleaned.toLongOrNull()?.toDouble()
                        model.value = model.value.copy(qty = v)
                    },
                    label = "Qty",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                )

                CommonCompactOutlinedInput(
                    value = model.value.harga?.toLong()?.toString().orEmpty(),
                    onValueChange = {
                        // Allow typing digits only (UI may show separators via visualTransformation)
                        val cleaned = it.filter { ch -> ch.isDigit() }
                        val v = cleaned.toLongOrNull()?.toDouble()
                        model.value = model.value.copy(harga = v)
                    },
                    label = "Harga Satuan",
                    modifier = Modifier.weight(1.2f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                )

                CommonCompactOutlinedInput(
                    value = model.value.hargaGab?.toLong()?.toString().orEmpty(),
                    onValueChange = {
                        // Allow typing digits only (UI may show separators via visualTransformation)
                        val cleaned = it.filter { ch -> ch.isDigit() }
                        val v = cleaned.toLongOrNull()?.toDouble()
                        model.value = model.value.copy(hargaGab = v)
                    },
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
                CommonCompactOutlinedInput(
                    value = model.value.barcode.orEmpty(),
                    onValueChange = { model.value = model.value.copy(barcode = it.ifBlank { null }) },
                    label = "Barcode",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { scope.launch { saveMultiPrice() } }),
                )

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
                CommonCompactOutlinedInput(
                    value = model.value.satuan.orEmpty(),
                    onValueChange = { model.value = model.value.copy(satuan = it) },
                    label = "Satuan",
                    modifier = Modifier.weight(1f).focusRequester(focusSatuan),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                )
                CommonCompactOutlinedInput(
                    value = model.value.qty?.toLong()?.toString().orEmpty(),
                    onValueChange = {
                        val cleaned = it.filter { ch -> ch.isDigit() }
                        val v = cleaned.toLongOrNull()?.toDouble()
                        model.value = model.value.copy(qty = v)
                    },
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
                CommonCompactOutlinedInput(
                    value = model.value.harga?.toLong()?.toString().orEmpty(),
                    onValueChange = {
                        val cleaned = it.filter { ch -> ch.isDigit() }
                        val v = cleaned.toLongOrNull()?.toDouble()
                        model.value = model.value.copy(harga = v)
                    },
                    label = "Harga Satuan",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                )

                CommonCompactOutlinedInput(
                    value = model.value.hargaGab?.toLong()?.toString().orEmpty(),
                    onValueChange = {
                        val cleaned = it.filter { ch -> ch.isDigit() }
                        val v = cleaned.toLongOrNull()?.toDouble()
                        model.value = model.value.copy(hargaGab = v)
                    },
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
                onValueChange = { model.value = model.value.copy(barcode = it.ifBlank { null }) },
                label = "Barcode",
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { scope.launch { saveMultiPrice() } }),
            )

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
