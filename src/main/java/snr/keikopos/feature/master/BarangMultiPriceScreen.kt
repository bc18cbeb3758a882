package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.global.AppState
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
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
    val isWideScreen by AppState.isWideScreenState
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }


    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current


    val barangRepo = repositorySwitcher.barangRepository
    val focusSatuan = remember { FocusRequester() }

    val multiPriceList = remember { mutableStateOf<List<BarangMultiPriceModel>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }


    BackHandler { onBack() }

    // The form starts with the current item code, a blank unit and nilai 1.0.
    val model = remember {
        mutableStateOf(
            BarangMultiPriceModel(
                id = "",
                kode = barangKode,
                barangKode = "",
                nilai = 1.0,
                hrgBeli = 0.0,
                hrgJual = 0.0,
                satuan = ""
            )
        )
    }


    val loadData: suspend () -> Unit = {
        isLoading.value = true
        try {

            val list = barangRepo.getMultiPriceByBarang(barangKode)
            // Rows are sorted by id. Rows saved here all have ids starting with barangKode, so
            // this orders them by unit text.
            multiPriceList.value = list.sortedBy { it.id}
        } catch (e: Exception) {
            // A load error is only printed. The list keeps its previous value, and the finally
            // block always clears the spinner.
            println("Error loading multi price: ${e.message}")
        } finally {
            isLoading.value = false
        }
    }


    val saveMultiPrice: suspend () -> Unit = {

            val currentModel = model.value
            if (currentModel.satuan.isNullOrBlank()) {
                // The level is set before the message is shown so that snackbarContent styles it
                // correctly.
                toastLevel.value = ToastLevel.Warning
                // showSnackbar suspends until the message is dismissed, so it runs in its own
                // coroutine and the save does not wait on it.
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

                    // Saving the same unit twice for this item produces the same id both times.
                    barangRepo.saveMultiPrice(finalModel)
                    toastLevel.value = ToastLevel.Success
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            "Satuan berhasil ditambahkan!"
                        )
                    }

                    // The list is reloaded after a successful save so that it matches the
                    // repository. If the reload fails, the old list stays on screen.
                    loadData()
                    // The form is reset to a blank unit with nilai 1.0, which is the same starting
                    // state as the initial model.
                    model.value = BarangMultiPriceModel(
                        id = "",
                        kode = barangKode,
                        barangKode = "",
                        nilai = 1.0,
                        hrgBeli = 0.0,
                        hrgJual = 0.0,
                        satuan = ""
                    )
                    // Focus returns to the unit field only when a hardware keyboard is present.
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


    val deleteMultiPrice: suspend (BarangMultiPriceModel) -> Unit = { item ->

            try {
                // Rows are deleted by id, which was built from the item code and the unit when the
                // row was saved.
                barangRepo.deleteMultiPrice(item.id)
                toastLevel.value = ToastLevel.Success
                scope.launch {
                    snackbarHostState.showSnackbar(
                        "Satuan dihapus"
                    )
                }
                // The list is reloaded after a successful delete, so the removed row disappears
                // from the screen.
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
    // This runs once, on first composition. The short delay gives the form time to compose before
    // focus is requested on the unit field.
    LaunchedEffect(Unit) {
        loadData()
        delay(100)
        if (AppState.isHardwareKeyboardAvailable) {
            focusSatuan.requestFocus()
        }
    }

    // Escape or Back closes the screen
    val handleEscape: (KeyEvent) -> Boolean = { event ->
        if (event.type == KeyEventType.KeyDown && (event.key == Key.Escape || event.key == Key.Back)) {
            // Returning true consumes the key, so it does not reach any other handler.
            onBack(); true
        } else false
    }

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


                // The base selling price is shown read-only and formatted with thousand
                // separators. It is full width on narrow screens and 30 percent on wide ones.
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

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
                    )
                ) { saveMultiPriceForm(scope, saveMultiPrice, isWideScreen, focusSatuan, model) }

                Spacer(modifier = Modifier.height(16.dp))
                Surface(
                    shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) { priceInfoRow(isWideScreen) }
                Box(

                ) {
                    // While loading, the spinner is shown even if the list is empty, so the
                    // empty-state text never flashes during a reload.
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
                CommonCompactOutlinedButton(onClick = onBack, text = "TUTUP", modifier = Modifier.align(Alignment.End).width(120.dp))
            }
            // The snackbar sits in the same Box as the form, so it overlays the bottom of the
            // content.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp)
            ) { snackbarContent(toastLevel, it) }
        }
    }
}
