/*
 * Renders one row of a suggestion dropdown inside a lazy list. Each call takes the string at the
 * given index and compares it with the text field's current value and with the shared highlight
 * index. It then draws a full-width clickable surface whose click handler is built from the
 * supplied callbacks and the shared expanded state.
 */
package snr.keikopos.global

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

internal class CommonSuggestItemContent(
    private val items: List<String>,
    private val value: TextFieldValue,
    private val onValueChange: (TextFieldValue) -> Unit,
    private val onEnterPressed: (() -> Unit)?,
    private val selectedIndexState: MutableIntState,
    private val expandedState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val suggestion = items[index]
        // The match ignores surrounding spaces and letter case, so a field holding " apple " marks
        // the row "Apple" as selected.
        val isSelected = suggestion.trim().equals(
            value.text.trim(),
            ignoreCase = true
        )
        val isHighlighted = index == selectedIndexState.intValue

        // The click object is rebuilt only when the value callback, the suggestion or the enter
        // callback changes; a change to expandedState alone keeps the old object.
        val callback = remember(
            onValueChange,
            suggestion,
            onEnterPressed
        ) {
            SuggestOptionClick(
                onValueChange,
                suggestion,
                onEnterPressed,
                expandedState
            )
        }
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = callback),
            color = when {
                // The keyboard highlight and a text match get the same background, but only a text
                // match also makes the text bold.
                isHighlighted ||
                        isSelected -> MaterialTheme.colorScheme.primaryContainer

                else -> Color.Transparent
            }
        ) {
            Text(
                text = suggestion,
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}
