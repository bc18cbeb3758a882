/*
 * Immutable snapshot of an authentication prompt's visibility, selectable users, chosen user,
 * typed password and error text.
 */
package snr.keikopos.feature.shared

import snr.keikopos.db.entities.UserEntity

data class AuthState(
    val isAuthVisible: Boolean = false,
    val authUsers: List<UserEntity> = emptyList(),
    val selectedAuthUser: UserEntity? = null,
    val authPasswordInput: String = "",
    val authErrorMessage: String? = null
)
