/*
 * Supplies the app's compact Material 3 controls: a full-width primary button, small filled and
 * outlined buttons, a single-line outlined input and a labelled switch, all using the small corner
 * radius from CommonUiDimens. Both small buttons draw their inside through the private
 * CompactButtonContent and share one tight padding, so icon, spinner and label sit the same way in
 * each. A loading flag is folded into the enabled flag, so no click lands while a spinner shows.
 * Alias parameters default to their partner, so callers may use either name.
 */
package snr.keikopos.global

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Shared by both small buttons; 12 by 6 dp is tighter than Material's default button padding, so
 * they fit in dense rows.
 */
private val CompactContentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)

/**
 * Full-width main action button. While [isLoading] it shows a spinner in place of the text.
 */
@Composable
fun CommonPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false
) {
    // The fixed 48 dp height keeps the button the same size when its content swaps between text
    // and spinner, and enabled turns false while loading, so a second tap on a pending action is
    // ignored.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(48.dp),
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(CommonUiDimens.cornerSm)
    ) {
        // LocalContentColor is the color Button gives its content, so the spinner matches the text
        // it replaces, including the disabled tint it has while loading.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = LocalContentColor.current)
        } else {
            Text(text, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Small filled button. Callers name the icon `icon` or `leadingIcon` and the fill `containerColor`
 * or `color`; the second name of each pair wins when both are given.
 */
@Composable
fun CommonCompactButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    leadingIcon: ImageVector? = icon,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    color: Color = containerColor
) {
    // Only color reaches the button colors and only leadingIcon reaches the content;
    // containerColor and icon count only as their defaults, so passing either name alone works.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(CommonUiDimens.cornerSm),
        colors = ButtonDefaults.buttonColors(containerColor = color),
        contentPadding = CompactContentPadding
    ) {
        // isLoading is passed through, so the spinner takes the icon's place but the text stays,
        // unlike CommonPrimaryButton.
        CompactButtonContent(text, leadingIcon, isLoading)
    }
}

/**
 * Small outlined button. `enabled` and `isEnabled` are the same switch; [errorColor] recolors the
 * text and border, e.g. for a destructive action.
 */
@Composable
fun CommonCompactOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isEnabled: Boolean = enabled,
    leadingIcon: ImageVector? = null,
    errorColor: Color? = null
) {
    // With no errorColor both text and border use the primary color.
    val tint = errorColor ?: MaterialTheme.colorScheme.primary
    // Only isEnabled is read; enabled counts only as its default. The border is a fixed
    // BorderStroke that does not dim itself, so it is dropped to 38% alpha by hand when disabled.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = isEnabled,
        shape = RoundedCornerShape(CommonUiDimens.cornerSm),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = tint),
        border = BorderStroke(1.dp, if (isEnabled) tint else tint.copy(alpha = 0.38f)),
        contentPadding = CompactContentPadding
    ) {
        // Outlined buttons have no loading state, so only the icon path of the helper is used.
        CompactButtonContent(text, leadingIcon, isLoading = false)
    }
}

/**
 * Shows a 16 dp spinner, or else the 18 dp icon when given, each followed by a small gap; the
 * label is always shown, even while loading.
 */
@Composable
private fun CompactButtonContent(text: String, leadingIcon: ImageVector?, isLoading: Boolean) {
    if (isLoading) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = LocalContentColor.current)
        Spacer(Modifier.width(CommonUiDimens.spacingXs))
    } else if (leadingIcon != null) {
        Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(CommonUiDimens.spacingXs))
    }
    Text(text, style = MaterialTheme.typography.labelLarge)
}

/**
 * Single-line outlined text field with the smaller body text.
 */
@Composable
fun CommonCompactOutlinedInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    readOnly: Boolean = false,
    textAlign: TextAlign = TextAlign.Start,
    trailingIcon: (@Composable () -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    // singleLine is always on, and textAlign is merged into bodyMedium so the value can be aligned
    // without another style. Label and placeholder slots are filled only for non-null strings, so
    // null leaves the slot empty.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = readOnly,
        textStyle = MaterialTheme.typography.bodyMedium.copy(textAlign = textAlign),
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it, style = MaterialTheme.typography.bodyMedium) } },
        trailingIcon = trailingIcon,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = RoundedCornerShape(CommonUiDimens.cornerSm)
    )
}

/**
 * Switch followed by its text; callers name the text `label` or `text`.
 */
@Composable
fun CommonCompactSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String? = null,
    modifier: Modifier = Modifier,
    text: String? = label
) {
    // Only text is read; label supplies just its default. spacedBy adds space only between
    // children, so blank or null text leaves the bare switch with no trailing gap.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Switch(checked = checked, onCheckedChange = onCheckedChange)
        if (!text.isNullOrBlank()) {
            Text(text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
