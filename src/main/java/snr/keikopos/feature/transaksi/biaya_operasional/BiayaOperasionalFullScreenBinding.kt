/*
 * Shows the operational-cost screen as a full navigator screen inside responsive scaling and a
 * gradient background, and closing it pops this screen off the stack.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.LocalNavigator
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class BiayaOperasionalFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow fails when no navigator is provided, so this screen must be shown through
        // a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                BiayaOperasionalScreen({ navigator.pop() })
            }
        }
    }
}
