/*
 * Registers a master account in two steps, driven by two flags. While otpSent is false, the form
 * is editable and the button requests a code; once it is true, the form is locked and a code field
 * plus a DAFTAR button appear. When done is true, only a way back remains. Every server call goes
 * through the local run helper, which owns isProcessing and turns any thrown exception into
 * errorMessage. MasterAuthCard and AuthTextField, defined here, give this screen and
 * ResetPasswordScreen the same card and field look.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonErrorBanner
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.models.OtpRequest

/** Registers a master account: the form, then the one-time code sent to the email. */
class RegisterWithOtpScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        // Read from the switcher on each composition, so calls use whichever auth repository is
        // current at that moment.
        val authRepository = LocalRepositorySwitcher.current.authRepository

        var nama by remember { mutableStateOf("") }
        var email by remember { mutableStateOf("") }
        var password by remember { mutableStateOf("") }
        var confirm by remember { mutableStateOf("") }
        var otp by remember { mutableStateOf("") }
        // Once true, the name, email and password fields are disabled, so registerWithOtp sends
        // the same email the code was requested for.
        var otpSent by remember { mutableStateOf(false) }
        var done by remember { mutableStateOf(false) }
        var info by remember { mutableStateOf<String?>(null) }
        var errorMessage by remember { mutableStateOf<String?>(null) }
        var isProcessing by remember { mutableStateOf(false) }

        // Sets isProcessing and clears the old error before block runs, and resets isProcessing in
        // finally whether block returns or throws. info is never cleared here, so an earlier
        // success message stays visible above a later error.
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

        MasterAuthCard("Daftar Akun", info, errorMessage) {
            // The four form fields share the enabled flag !otpSent and are locked together.
            AuthTextField(nama, { nama = it }, "Nama Toko", enabled = !otpSent)
            AuthTextField(email, { email = it }, "Email", enabled = !otpSent)
            AuthTextField(password, { password = it }, "Password", isPassword = true, enabled = !otpSent)
            AuthTextField(confirm, { confirm = it }, "Konfirmasi Password", isPassword = true, enabled = !otpSent)
            // Shown only between a successful code request and a successful registration.
            if (otpSent && !done) AuthTextField(otp, { otp = it }, "Kode OTP")
            Spacer(Modifier.height(16.dp))
            // done is tested first, so after success only the back button shows, whatever otpSent
            // is.
            when {
                done -> CommonPrimaryButton(text = "KEMBALI KE LOGIN", onClick = { navigator.pop() })
                !otpSent -> CommonPrimaryButton(
                    text = "KIRIM KODE OTP",
                    onClick = {
                        when {
                            // Checked on the device before any request. confirm is not tested for
                            // blank, but a blank confirm fails the next check against a non-blank
                            // password.
                            nama.isBlank() || email.isBlank() || password.isBlank() -> errorMessage = "Lengkapi Nama, Email dan Password"
                            password != confirm -> errorMessage = "Konfirmasi password tidak sama"
                            else -> run {
                                // The server's message goes to info on success and to errorMessage
                                // on failure, so exactly one of the two is set from this result.
                                val res = authRepository.requestOtp(email, OtpRequest.PURPOSE_REGISTER)
                                if (res.success) info = res.message else errorMessage = res.message
                                // A failed request leaves otpSent false, so the form stays
                                // editable for a retry.
                                otpSent = res.success
                            }
                        }
                    },
                    enabled = !isProcessing,
                    isLoading = isProcessing
                )
                else -> CommonPrimaryButton(
                    text = "DAFTAR",
                    onClick = {
                        run {
                            // Sends the name, email and password held since the code was
                            // requested, plus the code now typed.
                            val res = authRepository.registerWithOtp(nama, email, password, otp)
                            if (res.success) info = res.message else errorMessage = res.message
                            // Only success sets done. A failure keeps the code field open with the
                            // server's message shown.
                            done = res.success
                        }
                    },
                    enabled = !isProcessing && otp.isNotBlank(),
                    isLoading = isProcessing
                )
            }
            // Pops back to the screen underneath, disabled while a request runs.
            TextButton(onClick = { navigator.pop() }, modifier = Modifier.padding(top = 8.dp), enabled = !isProcessing) {
                Text("Sudah punya akun? Login", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/** The card of the master account forms: title, [info] or [errorMessage], then the form. */
@Composable
internal fun MasterAuthCard(title: String, info: String?, errorMessage: String?, form: @Composable ColumnScope.() -> Unit) {
    // The card is 30% wide on wide screens and full width otherwise, and it scrolls when the form
    // is taller than the window.
    CommonGradientBackground(modifier = Modifier.fillMaxSize(), alignment = Alignment.Center) {
        CommonSurfaceCard(
            modifier = Modifier
                .fillMaxWidth(if (CommonUiDimens.isWideScreen) 0.30f else 1f)
                .padding(16.dp)
        ) {
            Column(
                modifier = Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold
                )
                // info and errorMessage are independent: both can show at once, with info always
                // above the error.
                info?.let {
                    Text(it, modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
                }
                errorMessage?.let { CommonErrorBanner(message = it, modifier = Modifier.padding(top = 8.dp)) }
                Spacer(Modifier.height(16.dp))
                // The form runs inside the Column's scope, so the caller's fields stack under the
                // messages and are centred horizontally.
                form()
            }
        }
    }
}

/**
 * A one-line outlined field with a floating label and 4dp of vertical spacing. isPassword masks
 * the text, and a disabled field shows its value but cannot be edited.
 */
@Composable
internal fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    isPassword: Boolean = false,
    enabled: Boolean = true
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        label = { Text(label) },
        singleLine = true,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None
    )
}
