/*
 * Screen that shows HitungKasScreen on the common gradient background and pops itself from the
 * navigator when the back callback fires.
 */
package snr.keikopos.feature.laporan.hitung_kas

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import snr.keikopos.global.CommonGradientBackground

class HitungKasFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if no navigator is provided.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            HitungKasScreen(onBack = { navigator.pop() })
        }
    }
}
