/*
 * Builds the list of users allowed to approve a settings change by checking each user's level
 * against the permission records, then resets the dialog fields and opens the auth dialog.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.UserRepository

// ---- Auth dialog ----
// Loads the users whose level grants the "Setting" permission and opens the auth dialog.
suspend fun loadAuthUsers(
    userRepository: UserRepository,
    hakAksesRepository: HakAksesRepository,
    authUsers: MutableState<List<UserEntity>>,
    selectedAuthUser: MutableState<UserEntity?>,
    authPasswordInput: MutableState<String>,
    authErrorMessage: MutableState<String?>,
    showAuthDialog: MutableState<Boolean>
) {
    val users = userRepository.getAllUsers()
    val hakList = hakAksesRepository.getAllHakAkses()
    // Keeps only the levels from permission records that pass hasPermission("Setting"). Repeated
    // levels do no harm because the next step only checks membership.
    val allowedLevels = hakList
        .filter { it.hasPermission("Setting") }
        .map { it.level }

    // A user with a null level is compared as an empty string, so that user is kept only if some
    // permission record has an empty level.
    val availableUsers = users.filter { user ->
        (user.level ?: "") in allowedLevels
    }

    // Each kept user is rebuilt with a non-null level and sync set to 0.
    authUsers.value = availableUsers.map { user ->
        UserEntity(
            id = user.id,
            userId = user.userId,
            userName = user.userName,
            password = user.password,
            level = user.level ?: "",
            rowVersion = user.rowVersion,
            isDeleted = user.isDeleted,
            sync = 0
        )
    }
    // Preselects the first eligible user, or null when none qualify. The dialog still opens in
    // that case.
    selectedAuthUser.value = authUsers.value.firstOrNull()
    // Clears input and errors left over from an earlier attempt.
    authPasswordInput.value = ""
    authErrorMessage.value = null
    showAuthDialog.value = true
}
