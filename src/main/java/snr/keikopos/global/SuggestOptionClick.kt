package snr.keikopos.global

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/** Click on a suggestion row: puts its text in the field, closes the list, then runs the Enter action. */
internal class SuggestOptionClick(
    private val onValueChange: (TextFieldValue) -> Unit,
    private val suggestion: String,
    private val onEnterPressed: (() -> Unit)?,
    private val expandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onValueChange(TextFieldValue(suggestion, TextRange(suggestion.length)))
        expandedState.value = false
        onEnterPressed?.invoke()
    }
}
