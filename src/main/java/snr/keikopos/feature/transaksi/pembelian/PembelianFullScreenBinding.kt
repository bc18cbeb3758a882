/*
 * A Voyager screen that shows the purchase screen scaled and on a gradient background, where going
 * back pops the navigator.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PembelianFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails when no navigator is provided in the composition.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox { CommonGradientBackground { PembelianScreen(onBackClick = { navigator.pop() }) } }
    }
}
