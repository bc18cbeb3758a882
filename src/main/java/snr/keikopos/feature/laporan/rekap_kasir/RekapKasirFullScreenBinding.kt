/*
 * Shows the cashier summary as a Voyager screen: it uses the view model passed in or builds one
 * from the session manager and repository switcher, then draws the summary inside a scaling box
 * and gradient background, with back popping the navigator.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/**
 * Rekap Kasir Screen Binding
 */
class RekapKasirFullScreenBinding(
    private val viewModel: RekapKasirViewModel? = null
) : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws when no navigator is provided by an enclosing composition.
        val navigator = LocalNavigator.currentOrThrow
        val sessionManager = LocalSessionManager.current
        val repositorySwitcher = LocalRepositorySwitcher.current

        // A passed-in view model wins; otherwise remember keeps one instance across
        // recompositions.
        val viewModel = viewModel ?: remember {
            RekapKasirViewModel(
                sessionManager = sessionManager,
                repositorySwitcher = repositorySwitcher
            )
        }

        ResponsiveScaleBox {
            CommonGradientBackground {
                // Keyed on navigator, so the same lambda is reused until the navigator changes.
                val onBack: () -> Unit = remember(navigator) {
                    { navigator.pop() }
                }

                RekapKasirScreen(
                    viewModel = viewModel,
                    onBack = onBack
                )
            }
        }
    }
}
