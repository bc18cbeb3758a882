package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput

class SettingScreen : Screen {

    // IAK section: credentials, optional upsell fields once both are set, save/delete buttons and status text.
    @Composable
    private fun IAKSettings(
        iakPhoneDelegate: MutableState<String>,
        iakApiKeyDelegate: MutableState<String?>,
        isIAKLoadingDelegate: MutableState<Boolean>,
        showApiKeyDelegate: MutableState<Boolean>,
        pulsaUpsellDelegate: MutableState<String>,
        postpaidUpsellDelegate: MutableState<String>,
        plnUpsellDelegate: MutableState<String>,
        etollUpsellDelegate: MutableState<String>,
        dataUpsellDelegate: MutableState<String>,
        gameUpsellDelegate: MutableState<String>,
        voucherUpsellDelegate: MutableState<String>,
        pgnUpsellDelegate: MutableState<String>,
        emeteraiUpsellDelegate: MutableState<String>,
        otherUpsellDelegate: MutableState<String>,
        scope: CoroutineScope,
        isIAKSavingDelegate: MutableState<Boolean>,
        settingScreen: SettingScreen,
        iakStatusMsgDelegate: MutableState<String>,
    ) {
        Text(
            text = "Pengaturan IAK",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        // While loading, the spinner replaces the inputs, buttons and status text. The title above
        // and the spacer below are always shown.
        if (isIAKLoadingDelegate.value) {
            Box(modifier = Modifier.fillMaxWidth().height(100.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            CommonCompactOutlinedInput(
                value = iakPhoneDelegate.value,
                onValueChange = { iakPhoneDelegate.value = it },
                label = "Phone",
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            )
            // A null key is shown as an empty field. Any edit stores a non-null string, so a
            // cleared key becomes "" rather than null.
            CommonCompactOutlinedInput(
                value = iakApiKeyDelegate.value ?: "",
                onValueChange = { iakApiKeyDelegate.value = it },
                label = "API Key",
                visualTransformation = if (!showApiKeyDelegate.value) PasswordVisualTransformation() else VisualTransformation.None,
                trailingIcon = {
                    IconButton(onClick = { showApiKeyDelegate.value = !showApiKeyDelegate.value }) {
                        Icon(Icons.Default.VisibilityOff, contentDescription = "Toggle API Key Visibility")
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            )
            // Upsell fields appear only when the phone is non-blank and the API key is neither
            // null nor blank. Whitespace-only input counts as empty.
            if (!iakPhoneDelegate.value.isBlank() && !iakApiKeyDelegate.value.isNullOrBlank()) {
                UpsellSettings(
                    pulsaUpsellDelegate,
                    postpaidUpsellDelegate,
                    plnUpsellDelegate,
                    etollUpsellDelegate,
                    dataUpsellDelegate,
                    gameUpsellDelegate,
                    voucherUpsellDelegate,
                    pgnUpsellDelegate,
                    emeteraiUpsellDelegate,
                    otherUpsellDelegate,
                )
            }
            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Saving sends every upsell state to handleSaveIAK, including values whose fields
                // are currently hidden. The button is not disabled for blank credentials.
                CommonCompactButton(
                    text = "Simpan IAK",
                    isLoading = isIAKSavingDelegate.value,
                    onClick = {
                        handleSaveIAK(
                            scope,
                            settingScreen,
                            isIAKSavingDelegate,
                            iakPhoneDelegate,
                            iakApiKeyDelegate,
                            pulsaUpsellDelegate,
                            postpaidUpsellDelegate,
                            plnUpsellDelegate,
                            etollUpsellDelegate,
                            dataUpsellDelegate,
                            gameUpsellDelegate,
                            voucherUpsellDelegate,
                            pgnUpsellDelegate,
                            emeteraiUpsellDelegate,
                            otherUpsellDelegate,
                            iakStatusMsgDelegate,
                        )
                    }
                )
                CommonCompactOutlinedButton(
                    text = "Hapus IAK",
                    enabled = !isIAKSavingDelegate.value && (iakPhoneDelegate.value.isNotBlank() || !iakApiKeyDelegate.value.isNullOrBlank()),
                    onClick = {
                        handleDeleteIAK(
                            scope,
                            settingScreen,
                            isIAKSavingDelegate,
                            iakPhoneDelegate,
                            iakApiKeyDelegate,
                            iakStatusMsgDelegate,
                        )
                    }
                )
            }
            // An empty message hides the status line entirely instead of leaving a blank Text.
            if (iakStatusMsgDelegate.value.isNotEmpty()) {
                Text(
                    text = iakStatusMsgDelegate.value,
                    color = if (iakStatusMsgDelegate.value.contains("Gagal")) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
    }
}
