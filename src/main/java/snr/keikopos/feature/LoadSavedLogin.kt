package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Load saved login data untuk restore session sebelumnya.
 *
 * Logic:
 * 1. Restore active user ID dan master email dari SessionManager
 * 2. Restore remembered username & password jika ada
 * 3. Fetch daftar user aktif dari database lokal
 * 4. Auto-select user pertama jika tidak ada remembered user
 *
 * Behavior:
 * - Jika tidak ada active user ID, push ke LoginMasterScreen
 * - Jika remembered credentials ada, auto-fill form
 * - Fetch user list untuk dropdown selection
 *
 * @param sessionManager Manager untuk session data
 * @param navigator Navigator untuk push LoginMasterScreen jika diperlukan
 * @param repositorySwitcher Provider untuk repository lokal
 * @param activeUserId State untuk current active user ID
 * @param masterEmail State untuk master email
 * @param username State untuk username form
 * @param rememberMe State untuk remember me checkbox
 * @param password State untuk password form
 * @param userList State untuk list of active users
 * @param errorMessage State untuk error message
 */
suspend fun loadSavedLogin(
    sessionManager: SessionManager,
    navigator: Navigator,
    repositorySwitcher: RepositorySwitcher,
    activeUserId: MutableState<String?>,
    masterEmail: MutableState<String?>,
    username: MutableState<String>,
    rememberMe: MutableState<Boolean>,
    password: MutableState<String>,
    userList: MutableState<List<String>>,
    errorMessage: MutableState<String?>
) {
    // Restore active user ID from session
    if (activeUserId.value == null) {
        activeUserId.value = sessionManager.userId
    }

    // Jika belum ada active user ID, push LoginMasterScreen
    if (activeUserId.value == null) {
        navigator.push(LoginMasterScreen())
        return
    }

    // Lanjutkan dengan data yang tersimpan di storage
    masterEmail.value = sessionManager.muEmail

    // Restore remembered username if exists
    sessionManager.rememberedUserName?.takeIf { it.isNotEmpty() }?.let { savedUsername ->
        username.value = savedUsername
        rememberMe.value = true
    }

    // Restore remembered password if exists
    sessionManager.rememberedPassword?.takeIf { it.isNotEmpty() }?.let { savedPassword ->
        password.value = savedPassword
        rememberMe.value = true
    }

    // Fetch list of active users untuk dropdown
    try {
        val activeUsers = repositorySwitcher.userRepository.getAllUsers()
        val userNames = activeUsers.map { it.userName }
        userList.value = userNames

        // Handle empty user list
        if (userNames.isEmpty()) {
            errorMessage.value = "Daftar user tidak ditemukan."
        }

        // Auto-select first user jika tidak ada remembered user
        // atau jika current username tidak ada di list
        if (username.value.isEmpty() && userNames.isNotEmpty()) {
            username.value = userNames.first()
        } else if (username.value.isNotEmpty() && username.value !in userNames && userNames.isNotEmpty()) {
            // Jika remembered user sudah tidak aktif, reset ke user pertama
            username.value = userNames.first()
        }
    } catch (e: Exception) {
        errorMessage.value = "Gagal mengambil daftar user: ${e.message}"
        userList.value = emptyList()
    }
}
