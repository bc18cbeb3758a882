/*
 * Shows the raw field text through formatThousandSeparator while the stored value stays
 * unformatted. Cursor offsets are mapped in both directions by measuring the prefix before each
 * position.
 */
package snr.keikopos.global

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class ThousandSeparatorTransformation : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val origin = text.text

        if (origin.isEmpty()) {
            return TransformedText(
                text,
                OffsetMapping.Identity
            )
        }

        val formatted = origin.formatThousandSeparator()

        val offsetMapping =
            object : OffsetMapping {
                override fun originalToTransformed(offset: Int): Int {
                    // Offsets are clamped first so that substring cannot throw on a position past
                    // the end of the raw text.
                    val safeOffset =
                        offset.coerceIn(
                            0,
                            origin.length
                        )

                    // A raw position maps to the length of its formatted prefix. For example, if
                    // the prefix "1234" formats to "1.234", offset 4 becomes 5. The final clamp
                    // keeps the result inside the displayed text.
                    return origin
                        .substring(
                            0,
                            safeOffset
                        )
                        .formatThousandSeparator()
                        .length
                        .coerceAtMost(
                            formatted.length
                        )
                }

                override fun transformedToOriginal(offset: Int): Int {
                    val safeOffset =
                        offset.coerceIn(
                            0,
                            formatted.length
                        )

                    // The reverse mapping counts the formatted prefix's characters other than '.',
                    // so a cursor just after a separator lands on the same raw position as one
                    // just before it.
                    return formatted
                        .substring(
                            0,
                            safeOffset
                        )
                        .replace(".", "")
                        .length
                        .coerceAtMost(
                            origin.length
                        )
                }
            }

        return TransformedText(
            AnnotatedString(formatted),
            offsetMapping
        )
    }
}
