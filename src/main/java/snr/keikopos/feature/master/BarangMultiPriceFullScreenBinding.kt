/*
 * Shows the multi-price editor for one item as a Voyager screen inside the scaled gradient layout,
 * with back popping the navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/** Halaman layar penuh multi-harga. */
internal class BarangMultiPriceFullScreenBinding(
    private val barangKode: String,
    private val hargaJualDasar: Double,
) : Screen {
    @Composable
    override fun Content() {
        // Throws unless hosted by a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Remembered per navigator so recompositions reuse one callback; the trailing Unit
                // discards pop's result.
                val handleBack = remember(navigator) { { navigator.pop(); Unit } }
                BarangMultiPriceScreen(barangKode, hargaJualDasar, handleBack)
            }
        }
    }
}
