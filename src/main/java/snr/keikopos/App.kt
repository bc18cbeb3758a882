package snr.keikopos

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.LoginMasterScreen
import snr.keikopos.feature.LoginScreen
import snr.keikopos.feature.MainScreen
import snr.keikopos.global.LocalIsWideScreen
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.BaseUrl
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RepositorySwitcher
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import cafe.adriel.voyager.transitions.ScreenTransition
import snr.keikopos.global.AppState

val settings = Settings()




@Composable
@Preview
fun App() {
    val sessionManager = SessionManager.getInstance()
    val db = remember { DatabaseHelper.database }
    
    // ── GLOBAL REPOSITORY SWITCHER ───────────────────────────────────────────
    val client = remember { HttpClient { install(ContentNegotiation) { json(kotlinx.serialization.json.Json { ignoreUnknownKeys = true; isLenient = true }) } } }
    
    val activeBaseUrl = BaseUrl.BASE_URL
    val activeRootUrl = BaseUrl.ROOT_URL
    
    // Repository Switcher (Dinamis) - Sensitif terhadap perubahan operationMode & URL
    val operationMode = sessionManager.operationMode
    // Keyed on mode and both URLs, so a change to any of them rebuilds the switcher, calling the
    // reset before getSwitcher each time. A plain recomposition reuses the one already built.
    val repositorySwitcher = remember(operationMode, activeBaseUrl, activeRootUrl) {
        RepositoryHelper.resetSwitcher()
        val switcher = RepositoryHelper.getSwitcher(client, activeBaseUrl, activeRootUrl)
        
        // ✅ Sinkronisasi mode dari SessionManager ke Switcher
        val mode = OperationMode.valueOf(sessionManager.operationMode)
        switcher.setMode(mode)
        
        switcher
    }
    // ─────────────────────────────────────────────────────────────────────────

    // ─── Cek apakah master sudah login (skip MasterKeyValidation kalau sudah) ─
    // Kita cek di sini (Composable) supaya bisa pakai LaunchedEffect + state
    val canSkipMasterLogin = remember { mutableStateOf<Boolean?>(null) } // null = loading
    // An empty themeOption keeps the UI on the spinner below and builds no navigator.
    val themeReady = sessionManager.themeOption.isNotEmpty()

    // Keyed on Unit, so this runs once when App enters composition, not on every recomposition.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // 0. Migrasi DeviceID ke UUID jika kosong atau berawalan "K1-"
        val currentId = sessionManager.deviceId
        // Only a blank id or one starting with "K1-" is replaced with a random UUID. Any other
        // stored id is kept as is.
        if (currentId.isBlank() || currentId.startsWith("K1-")) {
            val newUuid = java.util.UUID.randomUUID().toString()
            sessionManager.deviceId = newUuid
            println("[App] DeviceID migrated to UUID: ${sessionManager.deviceId}")
        }

        // 1. Start background job
        BackgroundSyncManager.start()

        // 2. Check if should skip master login
        canSkipMasterLogin.value = sessionManager.canSkipMasterLogin()
    }

    // Only the current value is provided below, so a width change reaches children through App
    // recomposing.
    val isWideScreen = snr.keikopos.global.AppState.isWideScreenState

    CompositionLocalProvider(
        LocalSessionManager provides sessionManager,
        LocalIsWideScreen provides isWideScreen.value,
        LocalRepositorySwitcher provides repositorySwitcher
    ) {
        ProvideSolleRoTheme {
        
        if (!themeReady) {
            // Show a loading state while themeOption is being initialized
            androidx.compose.foundation.layout.Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                androidx.compose.material3.CircularProgressIndicator(
                    color = androidx.compose.material3.MaterialTheme.colorScheme.onBackground
                )
            }
        } else {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background
            ) {
                // Keputusan start screen berdasarkan sessionManager
                val userId = sessionManager.userId
                val rememberMeUser = sessionManager.isRememberMeUser
                val currentHakAkses = sessionManager.currentHakAkses
                val muType = sessionManager.muType
                val masterSkip = canSkipMasterLogin.value

                // Stays null until the effect has set canSkipMasterLogin. A remembered user with
                // hak akses and muType goes to MainScreen whatever the flag holds.
                val startScreen: Screen? = remember(userId, rememberMeUser, currentHakAkses, muType, masterSkip) {
                    when {
                        // 1. Ada user aktif & rememberMe -> langsung ke Main
                        !sessionManager.userId.isNullOrBlank() && sessionManager.isRememberMeUser && sessionManager.currentHakAkses != null && sessionManager.muType != null -> MainScreen()

                        // 2. Master login bisa di-skip -> LoginScreen
                        canSkipMasterLogin.value == true -> LoginScreen(sessionManager.userId)

                        // 3. Master harus login -> LoginMasterScreen
                        canSkipMasterLogin.value == false -> LoginMasterScreen()

                        // null = masih loading
                        else -> null
                    }
                }

                if (startScreen != null) {
                    Navigator(startScreen) { navigator: Navigator ->
                        /**
                         * Each transition reads AppState.isWideScreen afresh. Both directions run 400 ms, the new
                         * screen entering a quarter of its size away and the old one leaving a quarter the other way,
                         * e.g. 1200 px wide gives a 300 px offset.
                         */
                        // Wide screens slide vertically, narrow screens slide horizontally
                        ScreenTransition(navigator = navigator, transition = {
                            if (AppState.isWideScreen) (slideInVertically(tween(400)) { it / 4 } + fadeIn(tween(400))) togetherWith (slideOutVertically(tween(400)) { -it / 4 } + fadeOut(tween(400)))
                            else (slideInHorizontally(tween(400)) { it / 4 } + fadeIn(tween(400))) togetherWith (slideOutHorizontally(tween(400)) { -it / 4 } + fadeOut(tween(400)))
                        })
                    }
                } else {
                    // Loading spinner sambil validasi master login
                    androidx.compose.foundation.layout.Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = androidx.compose.ui.Alignment.Center
                    ) {
                        androidx.compose.material3.CircularProgressIndicator()
                    }
                }
            }
        }
        }
    }
}
