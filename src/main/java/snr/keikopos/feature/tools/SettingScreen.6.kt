package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.ToastLevel

/**
 * Voyager screen grouping tool settings such as cloud migration.
 */
class SettingScreen : Screen {

    // Cloud migration card: a title, a short description and a button that
    // uploads the local database while showing the upload state.
    @Composable
    private fun ContentWithBackCloudMigrationSettings(
        scope: kotlinx.coroutines.CoroutineScope,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState
    ) {
        // Remembered so the flag survives recomposition; the button's loading indicator reads it,
        // and the same state object goes to the upload routine.
        val isUploading = remember { mutableStateOf(false) }
        // This aliases the caller's scope rather than creating one, so uploads run for as long as
        // that scope lives, not as long as this card stays composed.
        val uploadScope: kotlinx.coroutines.CoroutineScope = scope // Use the provided scope

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Migrasi ke Cloud",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                "Fitur ini mengunggah database lokal Anda ke Cloud VPS untuk sinkronisasi antar perangkat.",
                modifier = Modifier.padding(vertical = 4.dp),
                style = MaterialTheme.typography.bodySmall
            )
            CommonCompactButton(
                text = "Upload Database ke Cloud",
                onClick = {
                    uploadScope.launch {
                        // Each tap launches its own coroutine in the caller's scope, so the
                        // suspend upload never runs on the click callback itself.
                        cloudMigrationUpload(
                            isUploading = isUploading,
                            uploadScope = uploadScope,
                            toastLevel = toastLevel,
                            snackbarHostState = snackbarHostState
                        )
                    }
                },
                modifier = Modifier.padding(vertical = 8.dp),
                icon = Icons.Default.CloudUpload,
                isLoading = isUploading.value
            )
            Spacer(Modifier.height(16.dp))
        }
    }

}
