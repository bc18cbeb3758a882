/*
 * Renders the supervisor prompt entirely from an AuthState and sends every user action back out
 * through a callback, so the dialog holds no state of its own. The user list, the chosen user, the
 * typed password and the error text all come from that state, and a caller such as SupervisorGate
 * feeds it and decides when the dialog shows. Picking a user, typing and confirming can happen in
 * any order. The confirm button is only offered once a user is picked.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.PasswordVisualTransformation
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonUiDimens

/** A supervisor picks his name and types his password to allow one action ([auth] drives it). */
@Composable
fun SupervisorAuthDialog(
    auth: AuthState,
    onUserSelected: (UserEntity) -> Unit,
    onPasswordChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Otorisasi Supervisor") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                // An empty list still shows the password field, and with no user to pick the
                // confirm button stays disabled.
                if (auth.authUsers.isEmpty()) Text("Tidak ada user dengan hak akses ini", color = MaterialTheme.colorScheme.error)
                auth.authUsers.forEach { user ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onUserSelected(user) },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Selection is matched by id, so a fresh copy of the same user still shows
                        // as chosen.
                        RadioButton(selected = auth.selectedAuthUser?.id == user.id, onClick = { onUserSelected(user) })
                        // A null level prints as empty parentheses after the name.
                        Text("${user.userName} (${user.level ?: ""})")
                    }
                }
                // Enter on key-down calls onConfirm and is consumed, while other keys and the
                // Enter key-up fall through to the field. Enter works even with no user picked,
                // and SupervisorGate.confirm answers that by returning at once.
                CommonCompactOutlinedInput(
                    value = auth.authPasswordInput, onValueChange = onPasswordChange, label = "Password",
                    modifier = Modifier.fillMaxWidth().onPreviewKeyEvent {
                        (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)).also { enter -> if (enter) onConfirm() }
                    },
                    visualTransformation = PasswordVisualTransformation()
                )
                auth.authErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { CommonCompactButton("Otorisasi", onConfirm, enabled = auth.selectedAuthUser != null) },
        dismissButton = { CommonCompactOutlinedButton("Batal", onDismiss) }
    )
}
