/*
 * Shows EDCScreen as a Voyager navigation screen, placed inside a responsive scaling box over a
 * gradient background, and pops this screen off the navigator when EDCScreen asks to go back.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class EDCFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager Navigator provides this screen, so it must be shown
        // through one.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                EDCScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
