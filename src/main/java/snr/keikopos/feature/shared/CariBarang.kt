/*
 * Shows a searchable, paged list of barang items and reports the one the user picks through a
 * callback. The search field's text is debounced into searchTerm, and together with currentPage
 * that drives a reload. Each reload fetches the full list from the repository, filters it in
 * memory and cuts out one page. Arrow keys, Enter, the IME search action and the item rows all
 * share selectedIndex. Escape, Back, the header close action and a leftward swipe all call
 * onClose.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.v_BarangModel

/**
 * Stateless toward its caller: all search, paging and selection state lives in remember blocks
 * here, and a pick is reported only through onItemClick, from Enter, the IME search action or the
 * row itself. showHPP is only passed on to each row.
 */
@Composable
fun CariBarang(
    showHPP: Boolean = false,
    onClose: () -> Unit = {},
    onItemClick: (v_BarangModel) -> Unit
) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    // The repository comes from a composition local, so whichever repository the switcher
    // currently exposes is the one searched.
    val barangRepo = repositorySwitcher.barangRepository
    val focusRequester = remember { FocusRequester() }

    // searchInput holds what is typed, including cursor and selection; searchTerm is the filter
    // actually applied, and the two differ until the debounce or an explicit search copies one
    // into the other.
    var searchInput by remember { mutableStateOf(TextFieldValue("")) }
    var searchTerm by remember { mutableStateOf("") }
    var barangList by remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    var isRefreshing by remember { mutableStateOf(false) }
    // Pages are 1-based, so page 1 has offset 0.
    var currentPage by remember { mutableIntStateOf(1) }
    val pageSize = 20
    var totalCount by remember { mutableIntStateOf(0) }
    // totalPages starts at 1 and never drops below 1, so the pager label never shows page 1 of 0.
    var totalPages by remember { mutableIntStateOf(1) }

    // -1 means no row is selected; any other value is an index into the current page's barangList,
    // not into the whole result.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    val listState = rememberLazyListState()

    // Focus is requested once, and only when a hardware keyboard is present, so touch-only devices
    // do not get the soft keyboard popping up on entry.
    LaunchedEffect(Unit) {
        if (AppState.isHardwareKeyboardAvailable) {
            focusRequester.requestFocus()
        }
    }

    // Debounce search: 300ms delay before applying filter
    LaunchedEffect(searchInput.text) {
        // A new keystroke changes searchInput.text, which cancels this effect during the delay, so
        // only text left unchanged for 300 ms gets applied.
        delay(300)
        // Skipped when Enter, the IME action or clearing has already applied the same text, so the
        // page and selection are not reset a second time.
        if (searchInput.text != searchTerm) {
            searchTerm = searchInput.text
            currentPage = 1
            selectedIndex = -1
        }
    }

    // The lambda reads and writes the delegated state properties, so every call sees the current
    // page and term even though it is remembered only once per repository.
    val loadPagedData = remember(barangRepo) {
        suspend {
            isRefreshing = true
            try {
                // Example with pageSize 20: page 3 gives offset (3 - 1) * 20 = 40.
                val offset = (currentPage - 1) * pageSize
                // The whole list is loaded on every page change and every search, and paging is
                // done in memory below.
                val allV = barangRepo.getVBarangList()
                val list = if (searchTerm.isBlank()) {
                    allV
                } else {
                    val q = searchTerm.trim()
                    // Matching ignores case and checks both kode and nama; a null nama is treated
                    // as empty, so that item can match only on kode.
                    allV.filter {
                        it.kode.contains(q, true) || (it.nama ?: "").contains(q, true)
                    }
                }

                totalCount = list.size
                // Rounds up: 45 matches give ((45 - 1) / 20) + 1 = 3 pages, and 40 give 2.
                totalPages = if (totalCount == 0) 1 else ((totalCount - 1) / pageSize) + 1
                // Lowering currentPage here restarts the effect keyed on currentPage, which
                // reloads the last existing page.
                if (currentPage > totalPages) currentPage = totalPages

                // For page 3 of 45 matches this drops 40 and keeps the last 5; an offset past the
                // end yields an empty page.
                barangList = if (offset >= list.size) emptyList() else list.drop(offset).take(pageSize)
                // The first row is preselected only for an active search, so Enter can pick it at
                // once; the unfiltered list starts with nothing selected.
                selectedIndex = if (searchTerm.isNotEmpty() && barangList.isNotEmpty()) 0 else -1
            } catch (e: Exception) {
                // On failure the list is emptied, so no result of the previous search can be
                // picked; the counts are unchanged.
                println("Error loading barang: ${e.message}")
                barangList = emptyList()
                selectedIndex = -1
            } finally {
                isRefreshing = false
            }
        }
    }

    // Runs on first composition and again whenever the page or the applied term changes; a change
    // while loading cancels the running load and starts a new one.
    LaunchedEffect(currentPage, searchTerm) {
        loadPagedData()
    }

    // Scroll to the selected item when selectedIndex changes
    LaunchedEffect(selectedIndex) {
        // Keeps the keyboard selection visible; -1 and an empty page do not scroll.
        if (selectedIndex >= 0 && barangList.isNotEmpty()) {
            listState.animateScrollToItem(selectedIndex)
        }
    }

    // Swipe left to close
    val handler = remember(onClose) {
        PointerInputEventHandler {
            // totalDrag is reset on each drag start and summed from horizontal deltas, so only the
            // net leftward movement of one gesture, past 100 pixels, closes the screen.
            var totalDrag = 0f
            detectHorizontalDragGestures(
                onDragStart = { totalDrag = 0f },
                onDragEnd = {
                    if (totalDrag < -100f) {
                        onClose()
                    }
                },
                onHorizontalDrag = { _, dragAmount ->
                    totalDrag += dragAmount
                }
            )
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit, handler)
            .padding(CommonUiDimens.spacingSm)
    ) {
        LocalHeaderSection(
            title = "Cari Barang",
            subtitle = "Pencarian Barang dan Stok",
            onClose = onClose
        )

        // Every search path sets currentPage back to 1, because the old page number may not exist
        // for the new result.
        OutlinedTextField(
            value = searchInput,
            onValueChange = { newValue ->
                searchInput = newValue
                if (newValue.text.isEmpty()) {
                    // Emptying the field applies the empty term at once, without waiting for the
                    // debounce.
                    searchTerm = ""
                    currentPage = 1
                    selectedIndex = -1
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged { focusState ->
                    // Select all text when focused
                    if (focusState.isFocused) {
                        // Selecting all text on focus means typing a new query replaces the old
                        // one.
                        searchInput = searchInput.copy(
                            selection = TextRange(0, searchInput.text.length)
                        )
                    }
                }
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false

                    // Only KeyDown is handled, so each key press acts once; returning true
                    // consumes the key so the text field does not also move its cursor.
                    when (keyEvent.key) {
                        // Arrow navigation selalu work
                        Key.DirectionDown -> {
                            if (barangList.isNotEmpty()) {
                                // Stops at the last row; from -1 the first press lands on row 0.
                                selectedIndex = (selectedIndex + 1).coerceAtMost(barangList.size - 1)
                                true
                            } else false
                        }
                        Key.DirectionUp -> {
                            if (barangList.isNotEmpty()) {
                                // From -1 or 0 this stays at 0, so Up also starts a selection.
                                selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
                                true
                            } else false
                        }

                        // Enter logic
                        Key.Enter, Key.NumPadEnter -> {
                            // The branches are checked in order: a selected row is picked even if
                            // newer text is still waiting for the debounce.
                            when {
                                // Jika sudah ada selection, pilih item
                                selectedIndex >= 0 && selectedIndex < barangList.size -> {
                                    onItemClick(barangList[selectedIndex])
                                    true
                                }
                                // Jika belum ada selection tapi sudah search, select item pertama
                                barangList.isNotEmpty() && searchInput.text == searchTerm -> {
                                    selectedIndex = 0
                                    true
                                }
                                // Jika baru ketik, apply search
                                else -> {
                                    // Applies the typed text at once, skipping the debounce; the
                                    // reload then sets selectedIndex.
                                    searchTerm = searchInput.text
                                    currentPage = 1
                                    true
                                }
                            }
                        }

                        // ESC untuk close
                        Key.Escape, Key.Back -> {
                            onClose()
                            true
                        }

                        else -> false
                    }
                },
            label = { Text("Kode / Nama Barang") },
            placeholder = { Text("Ketik kode atau nama barang") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            shape = RoundedCornerShape(CommonUiDimens.cornerSm),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = {
                    when {
                        // Unlike the Enter key, the IME action applies pending text before
                        // picking, so a newly typed query is always searched first.
                        searchInput.text != searchTerm -> {
                            searchTerm = searchInput.text
                            currentPage = 1
                        }
                        // With the term applied and no selection, the first press selects row 0
                        // and a second press picks it; with an empty page nothing happens.
                        barangList.isNotEmpty() && selectedIndex == -1 -> {
                            selectedIndex = 0
                        }
                        selectedIndex >= 0 && selectedIndex < barangList.size -> {
                            onItemClick(barangList[selectedIndex])
                        }
                    }
                }
            ),
            maxLines = 1,
            trailingIcon = {
                if (searchInput.text.isNotEmpty()) {
                    // Resets text, term, page and selection together, so the full unfiltered list
                    // reloads from page 1.
                    IconButton(onClick = {
                        searchInput = TextFieldValue("")
                        searchTerm = ""
                        currentPage = 1
                        selectedIndex = -1
                    }) {
                        Icon(Icons.Default.Clear, contentDescription = "Clear")
                    }
                }
            },
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.6f)
            )
        )

        Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))

        Box {
            // While loading, the spinner replaces the list and the pager, so no row or page button
            // can be used mid-load.
            if (isRefreshing) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 8.dp)
                    ) {
                        // Each row gets its index on this page and the current selectedIndex,
                        // which index-based keyboard selection relies on.
                        itemsIndexed(barangList) { index, barang ->
                            CariBarangItem(
                                barang = barang,
                                index = index,
                                onItemClick = onItemClick,
                                selectedIndex = selectedIndex,
                                showHPP = showHPP
                            )
                        }
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = CommonUiDimens.spacingXs),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick repeats the enabled check, so currentPage never goes below 1.
                        CommonCompactOutlinedButton(
                            text = "Prev",
                            isEnabled = currentPage > 1,
                            onClick = { if (currentPage > 1) currentPage -= 1 },
                            modifier = Modifier.width(100.dp),
                        )
                        // Shows the 1-based page and the page count from the last successful load.
                        Text("Page $currentPage of $totalPages", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline)
                        // The guard keeps currentPage at or below totalPages; the change reloads
                        // through the effect keyed on currentPage.
                        CommonCompactOutlinedButton(
                            text = "Next",
                            isEnabled = currentPage < totalPages,
                            onClick = { if (currentPage < totalPages) currentPage += 1 },
                            modifier = Modifier.width(100.dp),
                        )
                    }
                }
            }
        }
    }
}
