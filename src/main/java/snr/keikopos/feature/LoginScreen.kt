/*
 * Signs a user in under one tenant. Every piece of form state is a remembered MutableState handed
 * by reference to loadSavedLogin once, when the screen first enters composition, and to
 * submitLogin on each attempt, so any value those helpers set shows up here on the next
 * recomposition. The user field cannot be typed into: it is filled only by picking from userList
 * in the dropdown. Enter in the password field and the LOGIN button both go through the same
 * login() helper. isProcessing is read here to drop repeat attempts, disable both buttons and show
 * the spinner, but nothing in this file sets it.
 */
package snr.keikopos.feature

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonErrorBanner
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens

/**
 * User sign-in of the tenant that [userUid] (the master account's uid) belongs to: pick a user,
 * type the password, LOGIN; or switch to another master account. Without [onLoginSuccess] a
 * successful sign-in opens MainScreen.
 */
class LoginScreen(val userUid: String?, val onLoginSuccess: (() -> Unit)? = null) : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager navigator is in the composition, so this screen
        // must be pushed through a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val sessionManager = SessionManager.getInstance()
        val repositorySwitcher = LocalRepositorySwitcher.current

        // Starts from the constructor's userUid. remember keeps the value across recompositions
        // but not once the screen leaves the composition; loadSavedLogin gets this holder as well.
        val activeUserId: MutableState<String?> = remember { mutableStateOf(userUid) }
        // Stays null, which hides the email line under the title, until something sets it;
        // loadSavedLogin is the only shown code that receives it.
        val masterEmail: MutableState<String?> = remember { mutableStateOf(null) }
        val username = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val rememberMe = remember { mutableStateOf(false) }
        // While empty, the dropdown opens with no items, so username stays "" until a list
        // arrives.
        val userList = remember { mutableStateOf(emptyList<String>()) }
        val errorMessage: MutableState<String?> = remember { mutableStateOf(null) }
        // Only this screen's guard and buttons read it here; submitLogin is the only call that
        // receives it.
        val isProcessing = remember { mutableStateOf(false) }
        val userMenuOpen = remember { mutableStateOf(false) }

        // The Unit key runs this once each time the screen enters composition, never on
        // recomposition. The coroutine is cancelled if the screen leaves first.
        LaunchedEffect(Unit) {
            loadSavedLogin(
                sessionManager, navigator, repositorySwitcher, activeUserId, masterEmail,
                username, rememberMe, password, userList, errorMessage
            )
        }

        // A local function, so the button and the Enter key share one path. A press is dropped
        // while isProcessing is already true.
        fun login() {
            if (isProcessing.value) return
            scope.launch {
                // Passes the screen itself, so submitLogin can reach userUid and onLoginSuccess
                // along with the current field values.
                submitLogin(
                    repositorySwitcher, sessionManager, this@LoginScreen, navigator,
                    password, isProcessing, errorMessage, username, rememberMe
                )
            }
        }

        CommonGradientBackground(modifier = Modifier.fillMaxSize(), alignment = Alignment.Center) {
            // The card takes 30% of the width on wide screens; otherwise it takes the full width
            // minus 16dp of padding on each side.
            CommonSurfaceCard(
                modifier = Modifier
                    .fillMaxWidth(if (CommonUiDimens.isWideScreen) 0.30f else 1f)
                    .padding(16.dp)
            ) {
                // The scroll keeps the LOGIN button reachable when the window is shorter than the
                // form.
                Column(
                    modifier = Modifier
                        .padding(24.dp)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // An empty badge: a 28dp corner radius on a 56dp box is half its side, so the
                    // shape is a full circle.
                    Surface(
                        modifier = Modifier.size(56.dp),
                        shape = RoundedCornerShape(28.dp),
                        color = MaterialTheme.colorScheme.secondary
                    ) {}
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = "Login User",
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                    masterEmail.value?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    Spacer(Modifier.height(24.dp))

                    Text(
                        text = "User",
                        modifier = Modifier.fillMaxWidth(),
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(Modifier.height(8.dp))
                    // The Box makes the DropdownMenu anchor to the text field, so the menu opens
                    // under it.
                    Box(modifier = Modifier.fillMaxWidth()) {
                        // With readOnly and an empty onValueChange, typing never changes username.
                        // Only a menu item's onClick sets it.
                        OutlinedTextField(
                            value = username.value,
                            onValueChange = {},
                            readOnly = true,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Pilih user") },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            trailingIcon = {
                                IconButton(onClick = { userMenuOpen.value = true }) {
                                    Icon(Icons.Default.ArrowDropDown, contentDescription = "Pilih user")
                                }
                            }
                        )
                        DropdownMenu(expanded = userMenuOpen.value, onDismissRequest = { userMenuOpen.value = false }) {
                            // Each name appears once per entry in userList, in list order.
                            // Choosing one sets username and closes the menu.
                            userList.value.forEach { name ->
                                DropdownMenuItem(
                                    text = { Text(name) },
                                    onClick = {
                                        username.value = name
                                        userMenuOpen.value = false
                                    }
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "Password",
                        modifier = Modifier.fillMaxWidth(),
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = password.value,
                        onValueChange = { password.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .onPreviewKeyEvent {
                                // Only KeyDown is matched, so one Enter press starts one attempt,
                                // not a second on KeyUp. Returning true consumes the event, so the
                                // field never sees that Enter.
                                if (it.key == Key.Enter && it.type == KeyEventType.KeyDown) {
                                    login()
                                    true
                                } else false
                            },
                        placeholder = { Text("Masukkan password") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        visualTransformation = PasswordVisualTransformation()
                    )

                    Spacer(Modifier.height(16.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The checkbox only flips local state; submitLogin reads it when an
                        // attempt is made.
                        Checkbox(checked = rememberMe.value, onCheckedChange = { rememberMe.value = it })
                        Text(text = "Ingat Saya", style = MaterialTheme.typography.bodyMedium)
                    }

                    // The inner let is still needed because the content reads the nullable value.
                    // Once it turns null, the banner's content is already empty while the exit
                    // animation runs.
                    AnimatedVisibility(visible = errorMessage.value != null) {
                        errorMessage.value?.let {
                            CommonErrorBanner(message = it, modifier = Modifier.padding(vertical = 8.dp))
                        }
                    }
                    Spacer(Modifier.height(16.dp))

                    CommonPrimaryButton(
                        text = "LOGIN",
                        onClick = { login() },
                        enabled = !isProcessing.value,
                        isLoading = isProcessing.value
                    )
                    // Runs in the screen's scope, so it is cancelled if the screen leaves. It is
                    // disabled during an attempt, so the account cannot be switched mid-login.
                    TextButton(
                        onClick = { scope.launch { logoutToLoginMaster(sessionManager, navigator) } },
                        modifier = Modifier.padding(top = 8.dp),
                        enabled = !isProcessing.value
                    ) {
                        Text(
                            text = "Ganti Akun Master",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}
