/*
 * Guards an action behind a supervisor login and keeps the one action waiting for it in
 * pendingAction; a second check before confirmation replaces it. check either runs the action at
 * once, or stores it and opens the prompt with the eligible users from a coroutine. confirm then
 * checks the typed password against the repository and runs the stored action, while close drops
 * it.
 */
package snr.keikopos.feature.shared

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * The supervisor sign-in that guards an action: a user whose access set has "Editing" runs it at
 * once; anyone else must pick a user with "Editing" and type his password. [read]/[write] reach the
 * AuthState of the screen's state.
 */
class SupervisorGate(
    private val switcher: RepositorySwitcher,
    private val session: SessionManager,
    private val scope: CoroutineScope,
    private val read: () -> AuthState,
    private val write: (AuthState) -> Unit
) {
    private var pendingAction: (() -> Unit)? = null

    fun check(action: () -> Unit) {
        if (hasPermission(session.currentHakAkses, "Editing")) return action()
        pendingAction = action
        scope.launch {
            val levels = switcher.hakAksesRepository.getAllHakAkses().filter { it.hasPermission("Editing") }.map { it.level }
            val users = switcher.userRepository.getAllUsers().filter { (it.level ?: "") in levels }
            // Users reach the prompt with their password blanked, and confirm reads the stored one
            // again by id.
            write(AuthState(isAuthVisible = true, authUsers = users.map { it.copy(password = "") }))
        }
    }

    fun onUserSelected(user: UserEntity) = write(read().copy(selectedAuthUser = user))

    fun onPasswordChange(value: String) = write(read().copy(authPasswordInput = value))

    fun close() {
        write(read().copy(isAuthVisible = false))
        pendingAction = null
    }

    fun confirm() {
        val user = read().selectedAuthUser ?: return
        val input = read().authPasswordInput
        scope.launch {
            // A lookup that throws leaves stored null, which shows the same "Password salah" as a
            // wrong password.
            val stored = runCatching { switcher.userRepository.getAllUsers().firstOrNull { it.id == user.id }?.password }.getOrNull()
            if (stored != null && stored == input) {
                val action = pendingAction
                // Cleared before the action runs, so an action that calls check again keeps its
                // new pending action.
                pendingAction = null
                write(read().copy(isAuthVisible = false))
                action?.invoke()
            } else {
                write(read().copy(authErrorMessage = "Password salah"))
            }
        }
    }
}
