/*
 * Presents JenisScreen as a full-screen Voyager Screen, wrapped first in ResponsiveScaleBox and
 * then in CommonGradientBackground, and closes it by popping the navigator stack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

// ============================================================================
// JENIS
// ============================================================================

class JenisFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager Navigator is provided above this composition.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // Closing pops this screen and returns to the screen below it on the stack.
                JenisScreen(
                    onClose = { navigator.pop() }
                )
            }
        }
    }
}
