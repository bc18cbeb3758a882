package snr.keikopos.feature

import cafe.adriel.voyager.navigator.Navigator

import snr.keikopos.data.SessionManager

/**
 * Centralized session validation for all screens.
 * Checks the stored session data and navigates to LoginMasterScreen or LoginScreen if it is incomplete.
 */
suspend fun checkSession(sessionManager: SessionManager, navigator: Navigator) {
    // A missing master field restarts at master login; replaceAll clears the stack, so back cannot
    // return here.
    if (sessionManager.muType.isNullOrBlank()) {
        navigator.replaceAll(LoginMasterScreen())
        return
    }

    if (sessionManager.muExpired.isNullOrBlank()) {
        navigator.replaceAll(LoginMasterScreen())
        return
    }

    if (sessionManager.id.isNullOrBlank()) {
        navigator.replaceAll(LoginMasterScreen())
        return
    }

    // Master data is present but user data is missing, so only the user login is repeated, reusing
    // the stored non-blank id.
    if (sessionManager.userId.isNullOrBlank() || sessionManager.currentHakAkses == null) {
        navigator.replaceAll(LoginScreen(sessionManager.id))
        return
    }
}
