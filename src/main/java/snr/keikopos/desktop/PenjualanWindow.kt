/*
 * Opens one Compose desktop Window for each id in PenjualanWindowManager.openWindowIds, wrapped in
 * key(windowId) so each window keeps its own state when other ids come and go. Each window
 * provides the session manager, repository switcher and wide-screen flag as composition locals,
 * applies the theme and shows PenjualanScreen. Both the OS close request and the screen's back
 * action remove the id from the manager, and the host then drops that window on recomposition.
 * Shortly after a window appears, an effect moves it beside the main window if it sits far
 * off-screen or overlaps the main window.
 */
package snr.keikopos.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import kotlinx.coroutines.delay
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.ProvideSolleRoTheme
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.global.AppState
import snr.keikopos.global.LocalIsWideScreen

@Composable
fun PenjualanWindowHost(
    appMetricsState: State<AppWindowMetrics>? = null,
    appWindowSize: State<DpSize>? = null
) {
    // Reading the state list here subscribes the host, so adding or removing an id recomposes it
    // and opens or closes windows.
    val openWindowIds = openWindowIdsSnapshot()

    openWindowIds.forEach { windowId -> key(windowId) {
        // Without a main window size, new windows default to 1280 by 700 dp.
        val width = appWindowSize?.value?.width ?: 1280.dp
        val height = appWindowSize?.value?.height ?: 700.dp
        val windowState = rememberWindowState(
            width = width,
            height = height
        )

        // Remembered per id, so the close lambda keeps the same identity across recompositions.
        val onWindowClose = remember(windowId) {
            { PenjualanWindowManager.closeWindow(windowId) }
        }

        Window(
            onCloseRequest = onWindowClose,
            state = windowState,
            title = "Penjualan",
            visible = true,
            icon = null,
            undecorated = false,
            transparent = false,
            resizable = true,
            enabled = true,
            focusable = true,
            alwaysOnTop = false,
            onPreviewKeyEvent = { false },
            onKeyEvent = { false }
        ) {
            val sessionManager =
                SessionManager.getInstance()

            val switcher = remember {
                RepositoryHelper.getSwitcher()
            }

            val isWideScreen by AppState.isWideScreenState

            CompositionLocalProvider(
                LocalSessionManager provides sessionManager,
                LocalRepositorySwitcher provides switcher,
                LocalIsWideScreen provides isWideScreen
            ) {
                ProvideSolleRoTheme {
                    val onClose = remember(windowId) {
                        {
                            PenjualanWindowManager.closeWindow(
                                windowId
                            )
                        }
                    }
                    PenjualanScreen(onBackClick = onClose)
                }
            }

            // Moves the window beside the main window when it is off-screen or overlaps it.
            LaunchedEffect(window) {
                // The window's bounds are read only after a 100 ms delay.
                delay(100)
                val metrics = appMetricsState?.value
                // Density comes from the main metrics, then from the window's screen scale
                // transform, then defaults to 1.
                val density = metrics?.density
                    ?: (window.graphicsConfiguration?.defaultTransform?.scaleX?.toFloat() ?: 1f)

                // Main size in pixels is the measured metrics, or else the dp size times density,
                // and is at least 1; for example, 1280 dp at density 1.5 gives 1920 px.
                val mainWidthPx =
                    (metrics?.width ?: (width.value * density).toInt()).coerceAtLeast(1)
                val mainHeightPx =
                    (metrics?.height ?: (height.value * density).toInt()).coerceAtLeast(1)

                val localWidthPx = window.width.coerceAtLeast(1)
                val localHeightPx =
                    window.height.coerceAtLeast(1)

                // Any coordinate below -5000 counts as off-screen.
                val isHidden = window.x < -5000 || window.y < -5000
                // Overlap needs real metrics of at least 128 px on each side and intersecting
                // rectangles on both axes; for example, main at x=0 with width 1920 and this
                // window at x=100 overlap horizontally.
                val overlaps =
                    metrics != null && metrics.width >= 128 && metrics.height >= 128 && window.x < metrics.x + mainWidthPx && window.x + localWidthPx > metrics.x && window.y < metrics.y + mainHeightPx && window.y + localHeightPx > metrics.y

                // The window moves 28 px right of the main window's right edge and 24 px below its
                // top, so main at (0,0) with width 1920 gives (1948,24); without metrics the
                // window's own position is the base.
                if (isHidden || overlaps) {
                    val baseX = metrics?.x ?: window.x
                    val baseY = metrics?.y ?: window.y
                    window.setLocation(
                        baseX + mainWidthPx + 28,
                        baseY + 24
                    )
                }
            }
        }
    } }
}

private fun openWindowIdsSnapshot(): List<Int> =
    PenjualanWindowManager.openWindowIds.toList()
