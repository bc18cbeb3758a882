/*
 * Collects a scanned or typed code in a small dark dialog and passes it on through onResult. The
 * dialog never closes itself, so the caller decides whether a result also ends it; onDismiss comes
 * only from the close button or a dismiss request. The field takes focus on opening so a hand-held
 * scanner's keystrokes land in it.
 */
package snr.keikopos.feature.tools.scanner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.delay
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonUiDimens

/**
 * The barcode / QR scanner. This machine has no camera to read from, so the dialog takes the code
 * as a hand-held scanner types it (or as typed by hand): Enter or "Pakai" hands it to [onResult]
 * as a scan would; the close button cancels.
 */
@Composable
fun ScannerDialog(onDismiss: () -> Unit, onResult: (String) -> Unit) {
    var code by remember { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    // Blank input is ignored and the rest is trimmed, so "  ABC123 " arrives as "ABC123". Enter
    // and the button share this check.
    val submit = { if (code.isNotBlank()) onResult(code.trim()) }
    LaunchedEffect(Unit) {
        // Waits briefly so the field inside the new dialog window is attached before focus is
        // asked for. A failed request is ignored and the field just stays unfocused.
        delay(50)
        runCatching { focus.requestFocus() }
    }
    // The dark scheme matches the dark box, so the white texts and the field read against it.
    Dialog(onDismissRequest = onDismiss) { MaterialTheme(colorScheme = darkColorScheme()) {
        Box(Modifier.width(360.dp).background(Color(0xEE101418), RoundedCornerShape(CommonUiDimens.cornerMd))) {
            Column(
                Modifier.padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ComposableSingletonsScannerDialog.empty()
                Text("Scan Barcode / QR", color = Color.White, style = MaterialTheme.typography.titleMedium)
                Text("Arahkan scanner, atau ketik kodenya", color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
                CommonCompactOutlinedInput(
                    value = code, onValueChange = { code = it }, label = "Kode",
                    modifier = Modifier.fillMaxWidth().focusRequester(focus),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { submit() })
                )
                // Disabled while blank, the same rule submit applies for Enter.
                CommonCompactButton(text = "Pakai", onClick = submit, enabled = code.isNotBlank())
            }
            // Placed on the Box rather than in the column, so it sits in the top-right corner over
            // the content.
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd), content = ComposableSingletonsScannerDialog.closeIcon)
        }
    } }
}
