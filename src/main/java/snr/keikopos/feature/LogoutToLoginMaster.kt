package snr.keikopos.feature

import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager

/**
 * Reset app ke LoginMasterScreen untuk logout dari master account.
 *
 * Logic:
 * 1. Clear semua session data dari SessionManager
 * 2. Push ke LoginMasterScreen
 *
 * @param sessionManager Manager untuk session data
 * @param navigator Navigator untuk push LoginMasterScreen
 */
suspend fun logoutToLoginMaster(
    sessionManager: SessionManager,
    navigator: Navigator
) {
    // Clear all session data
    sessionManager.clear()

    // Push ke LoginMasterScreen
    navigator.push(LoginMasterScreen(false))
}
