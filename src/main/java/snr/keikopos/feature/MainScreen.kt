/*
 * Builds the main shell shown after login: a Voyager screen that reads the SessionManager
 * singleton, works out which top-level sections the current permissions allow, and lays out a
 * gradient Scaffold with a status header, a bottom bar or side rail, and an animated area for the
 * selected section. The selected section lives in AppState, so navigation clicks, section
 * callbacks and the back handler all change it by assigning AppState.selectedNavigationItem, and
 * the screen recomposes from that shared state. Several LaunchedEffect blocks run side work tied
 * to this composition: a session check, company metadata, terminal and settings syncs, and a
 * once-a-minute clock. Header badges read sync progress from BackgroundSyncManager and the pending
 * count from the sync repository flow. Logout clears user fields on the session and replaces the
 * whole navigator stack with LoginScreen.
 */
package snr.keikopos.feature

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.delay
import snr.keikopos.BuildKonfig
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.sections.DashboardSection
import snr.keikopos.feature.sections.HomeSection
import snr.keikopos.feature.sections.LaporanSection
import snr.keikopos.feature.sections.MasterDataSection
import snr.keikopos.feature.sections.ToolsSection
import snr.keikopos.feature.sections.TransaksiSection
import snr.keikopos.global.AppState
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonTopBarGradient
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatDateStringRegional
import snr.keikopos.global.getCurrentDateTimeString
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.night800
import snr.keikopos.theme.successSoft
import snr.keikopos.util.BackHandler
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.getPlatform

/**
 * Voyager screen with no constructor state; everything it shows is read from SessionManager,
 * AppState and the repositories each time it composes.
 */
class MainScreen : Screen {

    /**
     * Voyager calls Content to render the screen; it only delegates, so all layout and effects
     * live in ContentWithTheme.
     */
    @Composable
    override fun Content() {
        ContentWithTheme()
    }

    /**
     * Builds the whole screen in one composable: it derives permissions and layout mode, starts
     * the background effects, then emits the header, the navigation (bar or rail) and the section
     * content from the same selectedItem state.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ContentWithTheme() {
        // currentOrThrow throws if no Voyager Navigator is in the composition, so this screen must
        // be hosted inside one; the navigator is needed for checkSession and for logout.
        val navigator = LocalNavigator.currentOrThrow
        
        val platformName = getPlatform().name.lowercase()
        // Platform detection is a substring test on the lowercased name, so a name such as "Java
        // 17" or "Desktop" counts as desktop and forces the side rail below.
        val isDesktop = platformName.contains("desktop") || platformName.contains("java")
        
        val sessionManager = SessionManager.getInstance()

        // The effect restarts whenever any of these five session values differs from the previous
        // composition; the keys are only compared when this composable recomposes, so a change
        // that triggers no recomposition does not re-run the check.
        LaunchedEffect(
            sessionManager.id,
            sessionManager.userId,
            sessionManager.currentHakAkses,
            sessionManager.muType,
            sessionManager.muExpired
        ) {
            // Passes the navigator so the check can move away from this screen itself; the
            // coroutine is cancelled if the keys change or the screen leaves the composition.
            checkSession(sessionManager, navigator)
        }

        // Check Permission for each menu
        val hak = sessionManager.currentHakAkses
        // Keyed on hak, so the filter runs again only when the permission object changes; entries
        // keeps the enum order, so menus always appear in declaration order regardless of which
        // ones are hidden.
        val visibleNavigationItems = remember(hak) {
            // Example: a hak for which hasPermission is true only for "LStock" yields Home,
            // Laporan and Tools; a null hak yields only Home and Tools.
            NavigationItem.entries.filter {
                when (it) {
                    // Home is always listed, so the back handler below always has a visible item
                    // to return to.
                    NavigationItem.Home -> true
                    NavigationItem.Transaksi -> {
                        // Disable Home Transaksi menu if none of the sub-menu permissions exist
                        val transaksiPermissions = listOf("Penjualan", "Pembelian", "ByOperasional", "ReturJual", "ReturBeli", "Piutang", "Hutang", "Penggunaan", "Penyesuaian")
                        // Shown only when hak is non-null and at least one of the listed
                        // sub-permissions passes; any stops at the first match.
                        hak != null && transaksiPermissions.any { hasPermission(hak, it) }
                    }
                    NavigationItem.Laporan -> {
                        // Menu Laporan hanya muncul jika user punya akses ke MINIMAL SATU laporan (L*)
                        val laporanPermissions = listOf(
                            "LPenjualan", "LPembelian", "LPiutang", "LHutang", 
                            "LReturJual", "LReturBeli", "LPenyesuaian",
                            "LCustomer", "LSupplier", "LStock", "LaporanRekapKasir"
                        )
                        // Same rule as Transaksi, over the report permission names.
                        hak != null && laporanPermissions.any { hasPermission(hak, it) }
                    }
                    NavigationItem.MasterData -> {
                        val masterDataPermissions = listOf("Barang", "Jenis", "Customer", "Supplier", "Users", "Akses", "EDC", "Biaya", "Perusahaan", "Lokasi")
                        // Same rule again, over the master-data permission names.
                        hak != null && masterDataPermissions.any { hasPermission(hak, it) }
                    }
                    // Dashboard is never a menu entry; it is reached only through the onNavigate
                    // callbacks passed to HomeSection, DashboardSection and LaporanSection, and
                    // while it is active the Laporan item shows as selected.
                    NavigationItem.Dashboard -> false
                    // Tools is always listed, with no permission check.
                    NavigationItem.Tools -> true
                }
            }
        }

        // Delegated read of the shared AppState state: any assignment to
        // AppState.selectedNavigationItem, from anywhere, recomposes this screen and drives the
        // AnimatedContent below.
        val selectedItem by AppState.selectedNavigationItemState

        // Back Handler: kembali ke Home
        BackHandler(enabled = selectedItem != NavigationItem.Home) {
            // The handler is only enabled away from Home, so Back on the Home section is not
            // intercepted here.
            AppState.selectedNavigationItem = NavigationItem.Home
        }

        // Ambil data perusahaan dari SessionManager
        val dataPerusahaan = sessionManager.currentPerusahaan

        // Trigger sync metadata perusahaan jika data masih kosong
        LaunchedEffect(dataPerusahaan) {
            // Runs only when company data exists and either lgNadIn or lgAlamat is null or blank;
            // keyed on dataPerusahaan, so it runs again when a different company value is read
            // from the session.
            if (dataPerusahaan != null && (dataPerusahaan.lgNadIn.isNullOrBlank() || dataPerusahaan.lgAlamat.isNullOrBlank())) {
                // When naPer is null a fixed code literal is used for the sync request.
                val code = dataPerusahaan.naPer ?: "KEIKO.5V13"
                // The sync result is not read here; this screen picks up the new values only when
                // it reads currentPerusahaan again on a later recomposition.
                RepositoryHelper.onlineUserRepository.syncCompanyMetadata(code)
            }
        }

        // Header text falls back to a fixed name when there is no company or naPer is null.
        val perusahaanName = dataPerusahaan?.naPer ?: "SolleRo"
        // userId and userName are copied from the session once, on first composition; later
        // session changes do not update them until the screen leaves and re-enters the
        // composition.
        var userId by remember { mutableStateOf(sessionManager.userId ?: "") }
        var userName by remember { mutableStateOf(sessionManager.userName ?: "") }
        
        // Ambil Terminal ID dari sesi
        val terminalIdState = remember { mutableStateOf(sessionManager.terminalId) }
        // Reads and writes through this delegate go to terminalIdState, so a server result or a
        // write from checkDeviceRegistration both refresh the TID badge.
        var terminalId by terminalIdState

        // Sinkronisasi data Terminal (EDC) dari server, diikat pada deviceId
        val deviceId = sessionManager.deviceId
        // Keyed on deviceId; the body checks the live session value again, so nothing runs while
        // the device has no ID.
        LaunchedEffect(deviceId) {
            if (sessionManager.deviceId != null) {
                // Order inside the coroutine: device registration check, then terminal ID sync,
                // then settings sync, each awaited before the next starts.
                checkDeviceRegistration(sessionManager, terminalIdState)
                val termId = RepositoryHelper.onlineUserRepository.syncTermIdFromServer()
                // A null result keeps the current terminalId rather than clearing it.
                if (termId != null) {
                    terminalId = termId
                }
                
                // Sinkronisasi settings dari server
                RepositoryHelper.onlineUserRepository.syncPengaturanFromServer()
            }
        }

        // isSyncing is a flow collected as Compose state, so the "Syncing..." label and spinner
        // appear and disappear as the flow changes.
        val isSyncing by BackgroundSyncManager.isSyncing.collectAsState()

        // remember keeps one flow instance across recompositions so collection is not restarted;
        // the count starts at 0, which hides the Pending badge until the first emission.
        val unsyncedCount by remember { RepositoryHelper.syncRepository.unsyncedCountFlow }.collectAsState(0)
        // Any operationMode other than exactly "STAND_ALONE" counts as server mode (green badge),
        // including an empty value; the flag is captured once on first composition.
        var isServerMode by remember { mutableStateOf(sessionManager.operationMode != "STAND_ALONE") }

        // Lokasi saat ini dari sesi user
        val lokasi = sessionManager.lokasi
        // Only the code "TK" is turned into a readable label; every other location value is shown
        // as stored.
        val initialLocationLabel = if (lokasi == "TK") "Toko" else lokasi
        // Like the user fields, the label is fixed at first composition and does not follow later
        // changes to sessionManager.lokasi.
        var locationLabel by remember {
            mutableStateOf(initialLocationLabel)
        }

        // Holds the header clock text; remembered so the ticker below can update it without
        // recreating the state.
        val dateTime = remember { mutableStateOf(getCurrentDateTimeString()) }

        // Keyed on Unit, so the loop starts once and runs until the screen leaves the composition,
        // when Compose cancels it at the delay.
        LaunchedEffect(Unit) {
            while (true) {
                // Refreshes every 60 000 ms counted from first composition, not aligned to clock
                // minutes.
                dateTime.value = getCurrentDateTimeString()
                delay(60000) // Update setiap 1 menit
            }
        }

        // BoxWithConstraints exposes the space given to this screen, so orientation is judged from
        // the available size rather than from the device.
        BoxWithConstraints {
            // Example: 1280 by 800 dp gives landscape and the side rail; 400 by 800 dp is
            // portrait, which still uses the rail if the platform is desktop or the wide-screen
            // flag is set.
            val isLandscape = maxWidth > maxHeight
            val isWideScreenState by AppState.isWideScreenState
            // Exactly one navigation style is shown: the bottom bar when this is false, the rail
            // inside the content Row when it is true.
            val useNavigationRail = isLandscape || isDesktop || isWideScreenState
            
            // This padding is applied only to the bottom navigation bar.
            val horizontalPadding = if (isWideScreenState) CommonUiDimens.spacingMd else CommonUiDimens.spacingXXs

            // The gradient sits behind a Scaffold whose container and bars are transparent, so it
            // shows through the whole screen.
            CommonGradientBackground(Modifier.fillMaxSize()) {
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    topBar = {
                        // Top Header
                        CommonTopBarGradient(
                            if (isWideScreenState && isLandscape) {
                                Modifier
                            } else {
                                Modifier.height(120.dp)
                            }
                        ) {
                            TopAppBar(
                                title = {
                                    Column {
                                        Row(
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            // First title row: fixed app name, version from the
                                            // build config, then the selected section's title.
                                            Text(
                                                text = "SolleRo",
                                                style = MaterialTheme.typography.titleLarge,
                                                fontWeight = FontWeight.Bold,
                                            )

                                            // Versi Aplikasi
                                            Text(
                                                text = " v${BuildKonfig.APP_VERSION}",
                                                modifier = Modifier.padding(start = 4.dp, top = 8.dp),
                                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                                                style = MaterialTheme.typography.labelSmall
                                            )

                                            // Shows the title of selectedItem itself, so on
                                            // Dashboard the header names Dashboard while the menu
                                            // highlights Laporan.
                                            Text(
                                                text = " : ${selectedItem.title}",
                                                style = MaterialTheme.typography.titleMedium,
                                                fontWeight = FontWeight.Bold,
                                            )
                                        }

                                        // The extra gap is added only in the compact layout.
                                        if (!isWideScreenState) {
                                            Spacer(modifier = Modifier.height(4.dp))
                                        }

                                        // Second title row: company name followed by optional
                                        // package badges.
                                        Row(
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Text(
                                                text = perusahaanName,
                                                style = MaterialTheme.typography.titleSmall,
                                                color = MaterialTheme.colorScheme.primary,
                                                fontWeight = FontWeight.Bold
                                            )

                                            // The package type badge, with its leading spacer,
                                            // appears only when muType is non-null and not blank.
                                            sessionManager.muType?.takeIf { it.isNotBlank() }?.let {
                                                Spacer(modifier = Modifier.width(8.dp))
                                                BadgeBox(
                                                    text = it,
                                                    containerColor = MaterialTheme.colorScheme.secondary,
                                                    contentColor = MaterialTheme.colorScheme.onSurface
                                                )
                                            }

                                            // Paket Expired
                                            sessionManager.muExpired
                                                ?.takeIf { it.isNotBlank() }
                                                ?.let {
                                                    // The expiry badge follows the same rule for
                                                    // muExpired and shows it through
                                                    // formatDateStringRegional.
                                                    Spacer(modifier = Modifier.width(4.dp))
                                                    BadgeBox(
                                                        text = formatDateStringRegional(it),
                                                        containerColor = MaterialTheme.colorScheme.tertiary,
                                                        contentColor = MaterialTheme.colorScheme.onSurface
                                                    )
                                                }
                                        }
                                    }
                                },
                                modifier = if (isWideScreenState && isLandscape) {
                                    Modifier
                                } else {
                                    Modifier.height(120.dp)
                                },
                                actions = {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Label and spinner appear together only while a
                                        // background sync is running.
                                        if (isSyncing) {
                                            Text(
                                                text = "Syncing...",
                                                style = MaterialTheme.typography.labelSmall,
                                                color = MaterialTheme.colorScheme.primary
                                            )
                                            Spacer(modifier = Modifier.width(4.dp))
                                            CircularProgressIndicator(
                                                modifier = Modifier.size(16.dp),
                                                color = MaterialTheme.colorScheme.primary,
                                                strokeWidth = 2.dp
                                            )
                                            Spacer(modifier = Modifier.width(8.dp))
                                        }

                                        // Example: three unsynced records give a badge reading "3
                                        // Pending"; zero hides the badge and its spacer.
                                        if (unsyncedCount > 0) {
                                            BadgeBox(
                                                text = "$unsyncedCount Pending",
                                                containerColor = MaterialTheme.colorScheme.errorContainer,
                                                contentColor = MaterialTheme.colorScheme.onErrorContainer
                                            )
                                            Spacer(modifier = Modifier.width(6.dp))
                                        }

                                        // The TID, mode, location, user and clock badges depend
                                        // only on the wide-screen flag, not on orientation;
                                        // otherwise the action area holds just the sync indicators
                                        // and logout.
                                        if (isWideScreenState) {
                                            // The TID badge is hidden while the terminal ID is
                                            // blank.
                                            if (terminalId.isNotBlank()) {
                                                BadgeBox(
                                                    text = "TID: $terminalId",
                                                    containerColor = neonAqua,
                                                    contentColor = MaterialTheme.colorScheme.onSurface
                                                )
                                                Spacer(modifier = Modifier.width(6.dp))
                                            }

                                            // The text is the live operationMode, while its colour
                                            // comes from isServerMode, which was fixed at first
                                            // composition.
                                            BadgeBox(
                                                text = sessionManager.operationMode,
                                                containerColor = if (isServerMode) successSoft else errorSoft,
                                                contentColor = MaterialTheme.colorScheme.onSurface
                                            )
                                            Spacer(modifier = Modifier.width(6.dp))

                                            BadgeBox(
                                                text = " $locationLabel",
                                                containerColor = night800,
                                                contentColor = MaterialTheme.colorScheme.onSurface
                                            )
                                            Spacer(modifier = Modifier.width(6.dp))

                                            // Example: id "07" and name "kasir" give "07 - kasir";
                                            // only an id gives "07"; neither gives "-".
                                            val userLabel = if (userId.isNotBlank() && userName.isNotBlank()) {
                                                "$userId - $userName"
                                            } else {
                                                userName.ifBlank { userId.ifBlank { "-" } }
                                            }
                                            BadgeBox(
                                                text = "User: $userLabel",
                                                containerColor = MaterialTheme.colorScheme.primary,
                                                contentColor = MaterialTheme.colorScheme.onSurface
                                            )
                                            Spacer(modifier = Modifier.width(6.dp))

                                            // Shows the clock text kept current by the one-minute
                                            // ticker above.
                                            BadgeBox(
                                                text = " ${dateTime.value}",
                                                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                                                contentColor = MaterialTheme.colorScheme.onSurface
                                            )
                                            Spacer(modifier = Modifier.width(15.dp))
                                        }

                                        // Logout: bersihkan data sesi lalu kembali ke LoginScreen
                                        IconButton(
                                            onClick = {
                                                sessionManager.userId = null
                                                sessionManager.userName = null
                                                sessionManager.level = null
                                                sessionManager.keikoToken = null
                                                sessionManager.rememberedUserName = null
                                                sessionManager.rememberedPassword = null
                                                sessionManager.isRememberMeUser = false
                                                sessionManager.currentHakAkses = null
                                                navigator.replaceAll(LoginScreen(sessionManager.id))
                                            }
                                        ) {
                                            // The onClick above clears user id, name, level,
                                            // token, remembered credentials and hak akses, but
                                            // leaves the session id, device and terminal data and
                                            // operation mode untouched; replaceAll empties the
                                            // back stack, so Back cannot return here after logout.
                                            Icon(
                                                imageVector = Icons.AutoMirrored.Filled.ExitToApp,
                                                contentDescription = "Logout"
                                            )
                                        }
                                    }

                                },
                                windowInsets = TopAppBarDefaults.windowInsets,
                                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent,
                                    titleContentColor = MaterialTheme.colorScheme.onSurface
                                )
                            )
                        }
                    },
                    bottomBar = {
                        if (!useNavigationRail) {
                            // Bottom navigation (hanya muncul saat NavigationRail tidak dipakai)
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .navigationBarsPadding()
                                    .padding(horizontal = horizontalPadding, vertical = CommonUiDimens.spacingXXs),
                                contentAlignment = Alignment.Center
                            ) {
                                // Zero window insets stop the bar from adding its own system-bar
                                // padding, since the enclosing Box already applies
                                // navigationBarsPadding.
                                NavigationBar(
                                    containerColor = Color.Transparent,
                                    windowInsets = WindowInsets(0, 0, 0, 0)
                                ) {
                                    // Only permitted items appear, in enum order, taken from the
                                    // remembered visibleNavigationItems.
                                    visibleNavigationItems.forEach { item ->
                                        val isItemSelected = if (item == NavigationItem.Laporan) {
                                            selectedItem == item || selectedItem == NavigationItem.Dashboard
                                        } else {
                                            selectedItem == item
                                        }

                                        // Selecting an item only writes AppState; the header title
                                        // and content follow from that shared state. Tint
                                        // Unspecified keeps the icon resource's own colours.
                                        NavigationBarItem(
                                            selected = isItemSelected,
                                            onClick = { AppState.selectedNavigationItem = item },
                                            icon = {
                                                Icon(
                                                    painter = painterResource(item.icon),
                                                    tint = Color.Unspecified,
                                                    contentDescription = item.title,
                                                )
                                            },
                                            label = { Text(item.title) },
                                            colors = NavigationBarItemDefaults.colors(
                                                selectedIconColor = MaterialTheme.colorScheme.onPrimary,
                                                selectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                                indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                                                unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                                unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                            ),
                                        )
                                    }
                                }
                            }
                        }
                    },
                    containerColor = Color.Transparent // Very transparent to show gradien behind
                ) { paddingValues ->

                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(paddingValues),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The rail sits in the content Row, to the left of the section, instead of
                        // in a Scaffold slot, so it fills the height between header and bottom
                        // edge.
                        if (useNavigationRail) {
                            // The header slot is empty, so the rail holds only the menu items.
                            NavigationRail(
                                modifier = Modifier.fillMaxHeight(),
                                containerColor = Color.Transparent,
                                header = {
                                }
                            ) {
                                // Items are centred vertically in the full-height rail rather than
                                // stacked from the top.
                                Column(
                                    modifier = Modifier.fillMaxHeight(),
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    visibleNavigationItems.forEach { item ->
                                        val itemModifier = if (isWideScreenState) Modifier.padding(vertical = 8.dp) else Modifier
                                        // Same Laporan-or-Dashboard highlight rule as the bottom
                                        // bar.
                                        val isItemSelected = if (item == NavigationItem.Laporan) {
                                            selectedItem == item || selectedItem == NavigationItem.Dashboard
                                        } else {
                                            item == selectedItem
                                        }

                                        // Unlike the bottom bar, the rail's selection indicator
                                        // uses the full primary colour rather than a faint tint.
                                        NavigationRailItem(
                                            selected = isItemSelected,
                                            onClick = {
                                                AppState.selectedNavigationItem = item
                                            },
                                            icon = {
                                                Icon(
                                                    painter = painterResource(item.icon),
                                                    tint = Color.Unspecified,
                                                    contentDescription = item.title,
                                                )
                                            },
                                            modifier = itemModifier,
                                            label = { Text(item.title) },
                                            colors = NavigationRailItemDefaults.colors(
                                                indicatorColor = MaterialTheme.colorScheme.primary,
                                                unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                                selectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                                unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                                selectedIconColor = MaterialTheme.colorScheme.onPrimary,
                                            )
                                        )

                                    }
                                }
                            }
                        }

                        // Main Content section (Tab Content) with animation effects
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxSize()
                                .padding(horizontal = CommonUiDimens.spacingMd, vertical = 0.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Both directions last 400 ms and move by a quarter of the content
                            // size. For an 800 px tall section, the new one slides in from 200 px
                            // below while the old one leaves 200 px upward. This reads
                            // AppState.isWideScreen when the transition starts, not the
                            // isWideScreenState value captured above.
                            AnimatedContent(
                                targetState = selectedItem,
                                transitionSpec = {
                                    if (AppState.isWideScreen) {
                                        // Slide vertikal
                                        (slideInVertically(animationSpec = tween(400)) { it / 4 } + fadeIn(animationSpec = tween(400))) togetherWith
                                                (slideOutVertically(animationSpec = tween(400)) { -it / 4 } + fadeOut(animationSpec = tween(400)))
                                    } else {
                                        // Slide horizontal
                                        (slideInHorizontally(animationSpec = tween(400)) { it / 4 } + fadeIn(animationSpec = tween(400))) togetherWith
                                                (slideOutHorizontally(animationSpec = tween(400)) { -it / 4 } + fadeOut(animationSpec = tween(400)))
                                    }
                                },
                                label = "SectionTransition"
                            ) { targetItem ->
                                when (targetItem) {
                                    // The when covers every NavigationItem, including Dashboard,
                                    // which has no menu entry; Home, Dashboard and Laporan receive
                                    // a callback that changes the shared selection.
                                    NavigationItem.Home -> HomeSection(
                                        sessionManager = sessionManager,
                                        onNavigate = { AppState.selectedNavigationItem = it }
                                    )

                                    // Dashboard takes no session and can only move to another
                                    // section through its callback.
                                    NavigationItem.Dashboard -> DashboardSection(
                                        onNavigate = { AppState.selectedNavigationItem = it }
                                    )

                                    // MasterData, Transaksi and Tools receive only the session and
                                    // have no callback here to change the selected section.
                                    NavigationItem.MasterData -> MasterDataSection(sessionManager)

                                    NavigationItem.Transaksi -> TransaksiSection(sessionManager)

                                    NavigationItem.Tools -> ToolsSection(sessionManager)

                                    // The trailing lambda is LaporanSection's callback; it can
                                    // switch to Dashboard or any other item by writing AppState.
                                    NavigationItem.Laporan -> LaporanSection(sessionManager) {
                                        AppState.selectedNavigationItem = it
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
