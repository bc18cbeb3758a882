/*
 * Resets the master account's password in two steps, driven by otpSent and done. First the email
 * alone is sent to request a code; the email is then locked, and fields for the code, the new
 * password and its confirmation appear. The final step sends the email, code and new password.
 * Network calls go through the local run helper, which owns isProcessing and reports thrown
 * exceptions in errorMessage. The card and fields come from MasterAuthCard and AuthTextField.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.models.OtpRequest

/** Resets the master account's password with a one-time code sent to its email. */
class ResetPasswordScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val authRepository = LocalRepositorySwitcher.current.authRepository

        var email by remember { mutableStateOf("") }
        var otp by remember { mutableStateOf("") }
        var newPassword by remember { mutableStateOf("") }
        var confirm by remember { mutableStateOf("") }
        var otpSent by remember { mutableStateOf(false) }
        var done by remember { mutableStateOf(false) }
        var info by remember { mutableStateOf<String?>(null) }
        var errorMessage by remember { mutableStateOf<String?>(null) }
        var isProcessing by remember { mutableStateOf(false) }

        // Clears the last error and marks processing before block, and resets processing in
        // finally even when block throws. info is left as it was.
        fun run(block: suspend () -> Unit) {
            scope.launch {
                isProcessing = true
                errorMessage = null
                try {
                    block()
                } catch (e: Exception) {
                    errorMessage = "Gagal menghubungi server: ${e.message}"
                } finally {
                    isProcessing = false
                }
            }
        }

        MasterAuthCard("Reset Password", info, errorMessage) {
            AuthTextField(email, { email = it }, "Email", enabled = !otpSent)
            // The reset fields are shown only after a successful code request and are hidden again
            // once done.
            if (otpSent && !done) {
                AuthTextField(otp, { otp = it }, "Kode OTP")
                AuthTextField(newPassword, { newPassword = it }, "Password Baru", isPassword = true)
                AuthTextField(confirm, { confirm = it }, "Konfirmasi Password", isPassword = true)
            }
            Spacer(Modifier.height(16.dp))
            when {
                done -> CommonPrimaryButton(text = "KEMBALI KE LOGIN", onClick = { navigator.pop() })
                !otpSent -> CommonPrimaryButton(
                    text = "KIRIM KODE OTP",
                    onClick = {
                        if (email.isBlank()) errorMessage = "Masukkan Email"
                        else run {
                            // Requests a code for the reset purpose, not the register purpose, for
                            // the email as typed.
                            val res = authRepository.requestOtp(email, OtpRequest.PURPOSE_RESET)
                            if (res.success) info = res.message else errorMessage = res.message
                            otpSent = res.success
                        }
                    },
                    enabled = !isProcessing,
                    isLoading = isProcessing
                )
                else -> CommonPrimaryButton(
                    text = "UBAH PASSWORD",
                    onClick = {
                        when {
                            // Unlike registration, the button here is not disabled on an empty
                            // code. The blank check happens on click instead, before any request.
                            otp.isBlank() || newPassword.isBlank() -> errorMessage = "Masukkan Kode OTP dan Password Baru"
                            newPassword != confirm -> errorMessage = "Konfirmasi password tidak sama"
                            else -> run {
                                // The locked email is sent with the code, so the reset applies to
                                // the address the code was sent to.
                                val res = authRepository.resetPassword(email, otp, newPassword)
                                if (res.success) info = res.message else errorMessage = res.message
                                // Only success switches to the back button. A failure keeps the
                                // fields for another try.
                                done = res.success
                            }
                        }
                    },
                    enabled = !isProcessing,
                    isLoading = isProcessing
                )
            }
            // Pops back to the previous screen, disabled while a request runs.
            TextButton(onClick = { navigator.pop() }, modifier = Modifier.padding(top = 8.dp), enabled = !isProcessing) {
                Text("Kembali", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Medium)
            }
        }
    }
}
