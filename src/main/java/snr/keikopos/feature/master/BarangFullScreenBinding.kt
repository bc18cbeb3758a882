/*
 * Voyager screen that shows BarangScreen scaled inside a gradient background. Its back action pops
 * this screen off the navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class BarangFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if no navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow
        
        ResponsiveScaleBox {
            CommonGradientBackground {
                BarangScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
