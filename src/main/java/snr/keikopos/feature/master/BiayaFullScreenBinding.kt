/*
 * Wraps BiayaScreen as a navigator screen inside responsive scaling and a gradient background,
 * giving it a back action that pops this screen from the navigator stack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class BiayaFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws when no navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // Keyed on navigator, so recompositions reuse one lambda instance.
                val onBack: () -> Unit = remember(navigator) {
                    { navigator.pop() }
                }

                BiayaScreen(onBack)
            }
        }
    }
}
