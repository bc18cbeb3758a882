package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.delay
import snr.keikopos.data.SessionManager
import snr.keikopos.models.toEntity
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Submit login form dengan username dan password.
 *
 * Logic:
 * 1. Validasi: password tidak boleh kosong
 * 2. Set processing state untuk menunjukkan loading
 * 3. Query username dan password dari database lokal
 * 4. Handle error scenarios (user tidak ditemukan, level kosong)
 * 5. Fetch hak akses berdasarkan user level
 * 6. Save session ke SessionManager
 * 7. Handle remember me dengan save credentials
 * 8. Call onLoginSuccess callback atau replace ke MainScreen
 *
 * Error Handling:
 * - Username atau password salah
 * - User level kosong
 * - Akses dengan level tidak ditemukan
 * - Database error
 *
 * @param repositorySwitcher Provider untuk repository lokal
 * @param sessionManager Manager untuk session data
 * @param loginScreen LoginScreen instance dengan onLoginSuccess callback
 * @param navigator Navigator untuk replace ke MainScreen
 * @param password State untuk password input
 * @param isProcessing State untuk processing indicator
 * @param errorMessage State untuk error message display
 * @param username State untuk username form
 * @param rememberMe State untuk remember me checkbox
 */
suspend fun submitLogin(
    repositorySwitcher: RepositorySwitcher,
    sessionManager: SessionManager,
    loginScreen: LoginScreen,
    navigator: Navigator,
    password: MutableState<String>,
    isProcessing: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    username: MutableState<String>,
    rememberMe: MutableState<Boolean>
) {
    // Validate password is not blank
    if (password.value.isBlank()) {
        return
    }

    isProcessing.value = true
    errorMessage.value = null

    try {
        // Short delay before validation
        delay(500)

        // Query database untuk validasi username dan password
        val user = repositorySwitcher.userRepository.validateUser(username.value, password.value)
        if (user == null) {
            errorMessage.value = "Username atau Password salah."
            return
        }

        val userLevel = user.level
        if (userLevel == null) {
            errorMessage.value = "User ini tidak memiliki level akses. Silahkan hubungi Admin."
            return
        }

        // Fetch hak akses berdasarkan user level
        val userHakAkses = repositorySwitcher.hakAksesRepository.getHakAksesByLevel(userLevel)
        if (userHakAkses == null) {
            errorMessage.value = "Data Hak Akses untuk level '$userLevel' tidak ditemukan."
            return
        }

        // Save session (user data + hak akses)
        sessionManager.userId = user.userId
        sessionManager.userName = user.userName
        sessionManager.level = user.level
        sessionManager.currentHakAkses = userHakAkses.toEntity()

        // Handle remember me - save atau clear credentials
        if (rememberMe.value) {
            sessionManager.rememberedUserName = username.value
            sessionManager.rememberedPassword = password.value
            sessionManager.isRememberMeUser = true
        } else {
            sessionManager.rememberedUserName = null
            sessionManager.rememberedPassword = null
            sessionManager.isRememberMeUser = false
        }

        // Trigger callback untuk navigation
        // Priority: onLoginSuccess callback jika ada, else replace ke MainScreen
        if (loginScreen.onLoginSuccess != null) {
            loginScreen.onLoginSuccess.invoke()
        } else {
            navigator.replaceAll(MainScreen())
        }
    } catch (e: Exception) {
        // Catch any exception dan tampilkan error message
        errorMessage.value = "Gagal login: ${e.message}"
    } finally {
        isProcessing.value = false
    }
}
