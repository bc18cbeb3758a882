/*
 * Hosts PerusahaanScreen as a Voyager Screen, drawn inside the scaling box and gradient
 * background.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PerusahaanFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws unless the screen is shown inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // The callback pops this screen, returning to the previous one.
                PerusahaanScreen({ navigator.pop() })
            }
        }
    }
}
