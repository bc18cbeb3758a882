package snr.keikopos.shared.repository

import androidx.compose.runtime.MutableState
import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.tools.loadAuthUsers

/** The tenant's users in the local database (deleted ones left out). */
class UserRepository(private val db: AppDatabase, private val syncRepository: SyncRepository) {
    /** The user named [userName] whose password is [password], or null. */
    suspend fun validateUser(userName: String, password: String): UserEntity? = withContext(Dispatchers.IO) {
        db.query(
            "SELECT * FROM ${Tables.users.name} WHERE userName = ? AND password = ? AND isDeleted = 0",
            userName, password
        ) { it.toUser() }.firstOrNull()
    }

    suspend fun getAllUsers(): List<UserEntity> = withContext(Dispatchers.IO) {
        db.query("SELECT * FROM ${Tables.users.name} WHERE isDeleted = 0 ORDER BY userName") { it.toUser() }
    }

    /** The first download after a master sign-in: every row changed on the server since the last one. */
    suspend fun downloadDelta() = syncRepository.downloadAllDeltas()

    /** Settings > Reset: opens the supervisor dialog with the users allowed to reset (loadAuthUsers). */
    suspend fun resetAuthSettings(
        hakAksesRepository: HakAksesRepository,
        authUsers: MutableState<List<UserEntity>>,
        selectedAuthUser: MutableState<UserEntity?>,
        authPasswordInput: MutableState<String>,
        authErrorMessage: MutableState<String?>,
        showAuthDialog: MutableState<Boolean>
    ) = loadAuthUsers(this, hakAksesRepository, authUsers, selectedAuthUser, authPasswordInput, authErrorMessage, showAuthDialog)

    private fun ResultSet.toUser() = UserEntity(
        id = getString("id"),
        userId = getString("userId"),
        userName = getString("userName"),
        password = getString("password"),
        level = getString("level"),
        rowVersion = getLong("rowVersion"),
        isDeleted = getInt("isDeleted") != 0,
        sync = getInt("sync")
    )
}
