/*
 * Shows the master-account login form and runs the login flow behind it. The local performLogin
 * checks the two fields and calls loginMaster. It then saves the account details and token into
 * the SessionManager singleton, fetches users, company and access-rights lists, and rebuilds the
 * repository switcher before pushing LoginScreen. The same function runs from the LOGIN button and
 * from a one-time LaunchedEffect that replays saved Remember Me credentials. Compose state
 * variables (fields, checkbox, error text, isProcessing) link the flow to the UI, and isProcessing
 * disables every action while a login is running.
 */
package snr.keikopos.feature

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.DbSeeder
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.CommonErrorBanner
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.models.HakAksesModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.BaseUrl
import snr.keikopos.shared.repository.OperationMode

/**
 * When autoLogin is true and the persisted Remember Me flag is set, the screen tries to log in
 * once with the saved email and password on first composition; passing false shows the form
 * without that attempt.
 */
class LoginMasterScreen(val autoLogin: Boolean = true) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val sessionManager = SessionManager.getInstance()
        val repositorySwitcher = LocalRepositorySwitcher.current
        // remember without keys keeps the repository taken from the switcher at first composition,
        // so this screen keeps using that instance even if the provided switcher changes later.
        val authRepository = remember { repositorySwitcher.authRepository }

        var userEmail by remember { mutableStateOf("") }
        var userPass by remember { mutableStateOf("") }
        // Starts from the persisted flag; ticking the checkbox only changes local state, and the
        // flag is written back only after a successful master login.
        var rememberMe by remember {
            mutableStateOf(
                sessionManager.isRememberMeMaster
            )
        }
        var errorMessage by remember { mutableStateOf<String?>(null) }
        var isProcessing by remember { mutableStateOf(false) }

        // Shared by the auto-login effect and the LOGIN button; it reads and writes the
        // composable's state directly, so the error banner and the button's loading state follow
        // its progress.
        suspend fun performLogin(targetEmail: String, targetPass: String) {
            // Whitespace-only input counts as blank and goes straight to the else branch without
            // any network call.
            if (targetEmail.isNotBlank() && targetPass.isNotBlank()) {
                // Set before any network call; the finally block clears it on every exit,
                // including the early returns below.
                isProcessing = true
                errorMessage = null
                try {
                    // Login ke server master
                    val masterResponse = authRepository.loginMaster(targetEmail, targetPass)

                    // A response without a user is treated as rejected credentials, and the server
                    // message is shown when it has one; returning here still runs the finally
                    // block.
                    if (masterResponse.user == null) {
                        errorMessage = masterResponse.message ?: "Email atau Password salah."
                        return
                    }

                    val user = masterResponse.user
                    // The trimmed uid becomes the session id, the prefix of the default
                    // access-rights id and the argument passed to LoginScreen.
                    val finalUid = user.uid.trim()

                    // Simpan Remember Me secara eksplisit
                    sessionManager.isRememberMeMaster = rememberMe
                    // muEmail is also the tenant key (BaseUrl.BASE_URL), so it is kept either way
                    sessionManager.muEmail = targetEmail
                    // The password is kept only with Remember Me; storing null otherwise makes the
                    // isNullOrBlank check in the auto-login effect fail on the next launch.
                    if (rememberMe) {
                        sessionManager.muPassword = targetPass
                    } else {
                        // Jika rememberMe false, kosongkan data auto fill
                        sessionManager.muPassword = null
                    }

                    sessionManager.id = finalUid

                    // Fields missing from the response leave whatever value the session already
                    // held, instead of clearing it.
                    user.type?.let { sessionManager.muType = it.trim() }
                    user.nama?.let { sessionManager.muNama = it.trim() }
                    user.expired?.let { sessionManager.muExpired = it.trim() }
                    user.registered?.let { sessionManager.muRegistered = it.trim() }

                    // A missing token keeps the previously stored keikoToken, and that older token
                    // is then used for the three fetches below.
                    masterResponse.token?.let {
                        sessionManager.keikoToken = it
                    }
                    val users = authRepository.getUsers(sessionManager.keikoToken, targetEmail)
                    val perusahaan = authRepository.getPerusahaan(sessionManager.keikoToken, targetEmail)
                    var hakAkses = authRepository.getHakAkses(sessionManager.keikoToken, targetEmail)
                    // With no access rights on the server, a full Admin level is created, for
                    // example uid "abc" gives id "abcAdmin", with every key from HakAksesKeys
                    // encoded as a JSON string. It is sent with addHakAkses and also used locally,
                    // so the session never gets an empty list.
                    if (hakAkses.isEmpty()) {
                        val uid = finalUid + "Admin"
                        val defaultHakAkses = HakAksesModel(
                            id = uid,
                            level = "Admin",
                            permissions = Json.encodeToString(HakAksesKeys.getAllKeys())
                        )
                        authRepository.addHakAkses(defaultHakAkses, sessionManager, targetEmail)
                        hakAkses = listOf(defaultHakAkses)
                    }

                    // With no users the tenant is seeded and the function returns before the
                    // session lists are replaced or any navigation happens. The screen stays open
                    // showing this message, and the finally block re-enables the buttons.
                    if (users.isEmpty()) {
                        errorMessage = "Data Local Usertidak ditemukan. Membuat data ..."
                        DbSeeder.seedNewTenant(
                            DatabaseHelper.database,
                            RepositoryHelper.getSwitcher()
                        )
                        return
                    } else {
                        sessionManager.replaceUsers(users)
                    }
                    // Company and access-rights lists are only replaced on the path where users
                    // were found, after replaceUsers.
                    sessionManager.replacePerusahaan(perusahaan)
                    sessionManager.replaceHakAkses(hakAkses)

                    // The reset comes after muEmail has been saved; the comment above says muEmail
                    // is the tenant key behind BaseUrl.BASE_URL, which is passed to getSwitcher
                    // next.
                    RepositoryHelper.resetSwitcher()

                    val switcher = RepositoryHelper.getSwitcher(
                        httpClient = RepositoryHelper.defaultHttpClient,
                        baseUrl = BaseUrl.BASE_URL,
                        rootUrl = BaseUrl.ROOT_URL
                    )
                    // valueOf throws IllegalArgumentException if the stored mode string matches no
                    // OperationMode constant, and the outer catch then shows it as a
                    // server-contact error.
                    switcher.setMode(OperationMode.valueOf(sessionManager.operationMode))
                    // Stand-alone mode skips the initial delta download; in other modes a download
                    // failure is only printed, and login continues.
                    if (sessionManager.operationMode != "STAND_ALONE") {
                        try {
                            switcher.userRepository.downloadDelta()
                        } catch (e: Exception) {
                            // Gagal sinkron awal tidak menghentikan login
                            println("Initial sync failed: ${e.message}")
                        }
                    }
                    // Only the first company record fills the receipt store fields, and missing
                    // address, phone or NPWP become empty strings; with no company the previous
                    // store values stay.
                    val store = perusahaan.firstOrNull()
                    if (store != null) {
                        sessionManager.storeName = store.naPer
                        sessionManager.storeAddress = store.alamat ?: ""
                        sessionManager.storePhone = store.tlp ?: ""
                        sessionManager.storeNpwp = store.npwp ?: ""
                    }
                    // Sync is triggered and navigation happens only after the session and switcher
                    // are fully set up; the pushed LoginScreen receives the trimmed uid.
                    BackgroundSyncManager.triggerImmediateSync()
                    navigator.push(LoginScreen(userUid = finalUid))
                } catch (e: Exception) {
                    // Any exception from the steps above ends here, including seeding or switcher
                    // errors; a null exception message shows as the text "null".
                    errorMessage = "Gagal menghubungi server: ${e.message}"
                } finally {
                    isProcessing = false
                }
            } else {
                errorMessage = "Masukkan Email dan Password"
            }
        }

        // Auto login memakai kredensial Remember Me yang tersimpan
        LaunchedEffect(Unit) {
            // Keyed on Unit, so it runs once while this screen stays in composition. It checks the
            // rememberMe value as first loaded, and it copies the saved values into the fields so
            // the form shows what is being submitted.
            if (autoLogin && rememberMe) {
                val savedEmail = sessionManager.muEmail
                val savedPass = sessionManager.muPassword
                if (!savedEmail.isNullOrBlank() && !savedPass.isNullOrBlank()) {
                    userEmail = savedEmail
                    userPass = savedPass
                    performLogin(savedEmail, savedPass)
                }
            }
        }

        // On wide screens the card takes 30 percent of the width; otherwise it fills the width,
        // minus 16 dp padding.
        CommonGradientBackground(modifier = Modifier.fillMaxSize(), alignment = Alignment.Center) {
            CommonSurfaceCard(
                modifier = Modifier
                    .fillMaxWidth(if (CommonUiDimens.isWideScreen) 0.30f else 1f)
                    .padding(16.dp)
            ) {
                Column(
                    modifier = Modifier
                        .padding(24.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Empty 56 dp surface with a 28 dp corner radius, half its size, so it draws
                    // as a filled circle in the primary color.
                    Surface(
                        modifier = Modifier.size(56.dp),
                        shape = RoundedCornerShape(28.dp),
                        color = MaterialTheme.colorScheme.primary
                    ) {}
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = "Login Master",
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(24.dp))

                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = "Email",
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(
                            value = userEmail,
                            onValueChange = { userEmail = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Masukkan email") },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = MaterialTheme.colorScheme.primary,
                                unfocusedBorderColor = MaterialTheme.colorScheme.outline
                            )
                        )
                    }

                    Spacer(Modifier.height(16.dp))
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = "Password",
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(
                            value = userPass,
                            onValueChange = { userPass = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Masukkan password") },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            visualTransformation = PasswordVisualTransformation(),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = MaterialTheme.colorScheme.primary,
                                unfocusedBorderColor = MaterialTheme.colorScheme.outline
                            )
                        )
                    }

                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(
                            checked = rememberMe,
                            onCheckedChange = { rememberMe = it }
                        )
                        Text(
                            text = "Ingat Saya",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }

                    // The inner let stops the banner from being built with a null message while
                    // the exit animation runs after errorMessage is cleared.
                    AnimatedVisibility(visible = errorMessage != null) {
                        errorMessage?.let {
                            CommonErrorBanner(
                                message = it,
                                modifier = Modifier.padding(vertical = 8.dp)
                            )
                        }
                    }
                    Spacer(Modifier.height(16.dp))

                    // Each tap launches performLogin with the current field values; disabling the
                    // button while isProcessing is true prevents a second login from starting in
                    // parallel.
                    CommonPrimaryButton(
                        text = "LOGIN",
                        onClick = {
                            scope.launch {
                                performLogin(userEmail, userPass)
                            }
                        },
                        enabled = !isProcessing,
                        isLoading = isProcessing
                    )
                    Spacer(Modifier.height(12.dp))
                    // Navigation buttons are also disabled during processing, so the screen cannot
                    // be left halfway through a login.
                    OutlinedButton(
                        onClick = { navigator.push(RegisterWithOtpScreen()) },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        enabled = !isProcessing,
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text(
                            text = "Belum punya akun? Daftar",
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    TextButton(
                        onClick = { navigator.push(ResetPasswordScreen()) },
                        modifier = Modifier.padding(top = 8.dp),
                        enabled = !isProcessing
                    ) {
                        Text(
                            text = "Lupa Password?",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    // Passes the session manager, the current field values and a callback that
                    // writes into errorMessage. Nothing shown here sets isProcessing for this
                    // action, so the other buttons stay enabled while it runs.
                    TextButton(
                        onClick = {
                            scope.launch {
                                loginMasterAutoSync(sessionManager,userEmail, userPass, { errorMessage = it })
                            }
                        },
                        modifier = Modifier.padding(top = 4.dp),
                        enabled = !isProcessing
                    ) {
                        Text(
                            text = "Dapatkan akses baru",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.secondary,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}
