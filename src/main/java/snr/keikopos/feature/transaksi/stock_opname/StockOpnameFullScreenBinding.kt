/*
 * Hosts the stock opname screen as a Voyager destination: Content wraps StockOpnameScreen in
 * ResponsiveScaleBox and CommonGradientBackground and maps its back action to popping the
 * navigator.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/**
 * Binding for Full-Screen Stock Opname Mode.
 */
class StockOpnameFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager Navigator is in the composition, so this screen must
        // be shown through one.
        val navigator = LocalNavigator.currentOrThrow
        
        ResponsiveScaleBox {
            CommonGradientBackground {
                StockOpnameScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
