package snr.keikopos.feature.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.models.LokasiModel

class SettingScreen : Screen {

    @Composable
    override fun Content() {
        ContentWithBack()
    }

    @Composable
    fun ContentWithBack() {
        // Held with remember rather than rememberSaveable, so these values do not survive the
        // activity being recreated.
        var terminalId by remember { mutableStateOf("") }
        // A terminal id is exactly two characters, each A-Z or 0-9
        val terminalIdValid by remember {
            // An empty id fails this check, so the error shows on first display. "A1" passes,
            // while "a1" (lowercase) and "ABC" (three characters) fail.
            derivedStateOf { terminalId.matches(Regex("^[A-Z0-9]{2}$")) }
        }
        var lokasi by remember { mutableStateOf("") }
        val lokasiList by remember { mutableStateOf<List<LokasiModel>>(emptyList()) }
        var themeOption by remember { mutableStateOf("") }

        // General section: terminal id, location picker and theme picker
        @Composable
        fun GeneralSettings() {
            Text(
                "Umum",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            CommonCompactOutlinedInput(
                value = terminalId,
                onValueChange = { terminalId = it },
                label = "Terminal id",
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
            )
            if (!terminalIdValid) {
                Text(
                    "Terminal id harus terdiri dari 2 karakter (A-Z atau 0-9)",
                    modifier = Modifier.padding(start = 4.dp, top = 2.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Each menu keeps its own expanded flag, so opening one picker does not affect the
            // other.
            var lokasiExpanded by remember { mutableStateOf(false) }
            Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                // The field is read-only, and lokasi is set by the menu's onClick below.
                CommonCompactOutlinedInput(
                    value = lokasi,
                    onValueChange = { lokasi = it },
                    label = "Pilih Lokasi",
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
                )
                // Transparent overlay so a tap anywhere on the read-only field opens the menu
                Box(modifier = Modifier.matchParentSize().clickable { lokasiExpanded = true })
                // The menu is placed inside the same Box as the field, so it opens anchored below
                // that field.
                DropdownMenu(
                    expanded = lokasiExpanded,
                    onDismissRequest = { lokasiExpanded = false }
                ) {
                    // The item's toString() is used both as the menu label and as the value stored
                    // in lokasi, so only the text form of the model is kept.
                    lokasiList.forEach { item ->
                        DropdownMenuItem(
                            text = { Text(item.toString()) },
                            onClick = {
                                lokasi = item.toString()
                                lokasiExpanded = false
                            }
                        )
                    }
                }
            }

            var themeExpanded by remember { mutableStateOf(false) }
            Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                CommonCompactOutlinedInput(
                    value = themeOption,
                    onValueChange = { themeOption = it },
                    label = "Pilih Tema",
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
                )
                // Transparent overlay so a tap anywhere on the read-only field opens the menu
                Box(modifier = Modifier.matchParentSize().clickable { themeExpanded = true })
                DropdownMenu(
                    expanded = themeExpanded,
                    onDismissRequest = { themeExpanded = false }
                ) {
                    // Selecting an option stores its text directly in themeOption, which the field
                    // then displays.
                    themeOptions.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(option) },
                            onClick = {
                                themeOption = option
                                themeExpanded = false
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
        }

        // GeneralSettings is a local composable that reads and writes the state declared above, so
        // it must be called from within ContentWithBack.
        GeneralSettings()
    }
}
