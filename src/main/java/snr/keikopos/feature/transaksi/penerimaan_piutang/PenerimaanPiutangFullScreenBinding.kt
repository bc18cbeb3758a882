/*
 * Shows PenerimaanPiutangScreen as a standalone Voyager screen, scaled by ResponsiveScaleBox over
 * a gradient background, with its back action popping it from the navigator.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

// ═════════════════════════════════════════════════════════════════════
//  FULLSCREEN - Layar Mandiri
// ═════════════════════════════════════════════════════════════════════

class PenerimaanPiutangFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws when no Voyager Navigator is provided, so this screen must be shown inside one.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // The back lambda is remembered per navigator, so recompositions reuse the same
                // callback.
                PenerimaanPiutangScreen(
                    onBack = remember(navigator) { { navigator.pop() } }
                )
            }
        }
    }
}
