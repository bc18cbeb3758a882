package snr.keikopos.feature

import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager

/**
 * Reset app ke LoginMasterScreen untuk logout dari master account.
 *
 * Logic:
 * 1. Clear semua session data dari SessionManager
 * 2. Ganti seluruh stack dengan LoginMasterScreen
 *
 * @param sessionManager Manager untuk session data
 * @param navigator Navigator yang stack-nya diganti LoginMasterScreen
 */
suspend fun logoutToLoginMaster(
    sessionManager: SessionManager,
    navigator: Navigator
) {
    // Clear all session data
    sessionManager.clear()

    // Ganti seluruh stack, agar layar yang sudah login tidak bisa dibuka kembali
    navigator.replaceAll(LoginMasterScreen(false))
}
