/*
 * Bundles four extra theme colors into one immutable value type.
 */
package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

data class AdditionalColors(
    val success: Color,
    val errorSoft: Color,
    val orangeMaterial: Color,
    val orangeSoft: Color
)
