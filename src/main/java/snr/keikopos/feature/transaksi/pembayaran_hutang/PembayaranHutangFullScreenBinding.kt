/*
 * A Voyager Screen that shows PembayaranHutangScreen, scaled and placed over the shared gradient
 * background, with its back action popping this screen.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PembayaranHutangFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is in the composition, so this screen must be
        // shown inside one.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                PembayaranHutangScreen(onBack = { navigator.pop() })
            }
        }
    }
}
