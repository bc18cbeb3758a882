/*
 * Exposes the customer screen as a Voyager navigation destination, drawn inside the responsive
 * scale box and gradient background, with its back action popping this screen off the current
 * navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class CustomerFullScreenBinding : Screen{

    @Composable
    override fun Content() {
        // currentOrThrow throws if no navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
            CustomerScreen(
                onBack = { navigator.pop() }
            )
        }
          }

    }
}
