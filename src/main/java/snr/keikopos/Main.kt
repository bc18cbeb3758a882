/*
 * Starts the desktop app as a tray icon plus one window that is stretched to fill the screen's
 * work area. Once the window exists, one effect sets its icons and bounds and then keeps
 * appWindowMetrics, appWindowSize and AppState.isWideScreen in step with every resize or move. A
 * second effect loads the session's local data, and a spinner shows until it succeeds, after which
 * PenjualanWindowHost and App are drawn. Closing the window only hides it while ServerManager
 * reports running, while the tray's Keluar item stops the server before exiting.
 */
package snr.keikopos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.application
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberTrayState
import androidx.compose.ui.window.rememberWindowState
import java.awt.Image
import java.awt.Toolkit
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.desktop.AppWindowMetrics
import snr.keikopos.desktop.PenjualanWindowHost
import snr.keikopos.global.AppState
import snr.keikopos.services.ServerManager

fun main() = application {
    val appSettingService = remember { AppSettingService() }
    // Both flags are set to true unconditionally, before any window content can read them.
    AppState.isHardwareKeyboardAvailable = true
    AppState.bluetoothPermissionGranted = true
    var sessionManager by remember { mutableStateOf<SessionManager?>(null) }
    var isAppReady by remember { mutableStateOf(false) }
    var isWindowVisible by remember { mutableStateOf(true) }
    // Logical density is the screen's dpi over 96, so a 144 dpi screen gives 1.5 and a 96 dpi
    // screen gives 1.0.
    val initialDensity = Toolkit.getDefaultToolkit().screenResolution / 96f
    val initialPxWidth = 1366
    val initialPxHeight = 768
    val appWindowSize = remember { mutableStateOf(DpSize(1366.dp, 768.dp)) }
    // These are placeholder metrics (origin 0,0, 1366x768 px) that the first updateMetrics call
    // replaces with the real window bounds.
    val appWindowMetrics = remember { mutableStateOf(AppWindowMetrics(0, 0, initialPxWidth, initialPxHeight, initialDensity)) }
    val trayState = rememberTrayState()
    Tray(icon = painterResource("app_icon.png"), state = trayState, tooltip = "SolleRo", onAction = { isWindowVisible = true }) {
        Item("Buka SolleRo", onClick = { isWindowVisible = true })
        Separator()
        Item("Keluar", onClick = { ServerManager.stopServer(); exitApplication() })
    }
    val windowState = rememberWindowState(width = 1366.dp, height = 768.dp)
    // Hide to tray while the server is running, otherwise quit
    val onCloseRequest = remember(this) { {
        if (ServerManager.isRunning()) isWindowVisible = false else exitApplication()
    } }
    Window(onCloseRequest = onCloseRequest, state = windowState, visible = isWindowVisible, title = "SolleRo") {
        LaunchedEffect(window) {
            try {
                // A blank 16x16 image is always first in the icon list, and it becomes the only
                // icon when the app_icon.png resource is not found.
                val transparentIcon = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
                val iconStream = Thread.currentThread().contextClassLoader.getResourceAsStream("app_icon.png")
                if (iconStream != null) {
                    val fullIcon = ImageIO.read(iconStream)
                    window.iconImages = listOf<Image>(transparentIcon, fullIcon.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH), fullIcon.getScaledInstance(48, 48, java.awt.Image.SCALE_SMOOTH), fullIcon.getScaledInstance(128, 128, java.awt.Image.SCALE_SMOOTH))
                } else window.iconImage = transparentIcon
            } catch (e: Exception) { e.printStackTrace() }
            // Icon failures are only printed, so window placement below still runs.
            val graphicsConfiguration = window.graphicsConfiguration
            val screenBounds = graphicsConfiguration.bounds
            val screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(graphicsConfiguration)
            val outerMargin = 0
            window.setLocation(screenBounds.x + screenInsets.left + outerMargin, screenBounds.y + screenInsets.top + outerMargin)
            // The work area is the screen bounds minus its insets, with a floor of 900x600; for
            // example, a 1920x1080 screen with a 40 px bottom taskbar gives a 1920x1040 window at
            // (0,0).
            window.setSize((screenBounds.width - screenInsets.left - screenInsets.right - (outerMargin * 2)).coerceAtLeast(900), (screenBounds.height - screenInsets.top - screenInsets.bottom - (outerMargin * 2)).coerceAtLeast(600))

            // Sinkronisasi metrik jendela
            try {
                val dpi = Toolkit.getDefaultToolkit().screenResolution
                val density = dpi / 96f
                val thresholdDp = 800
                // The 800 dp threshold is converted to pixels with the same density, so at 1.5 a
                // window wider than 1200 px counts as wide.
                val thresholdPx = (thresholdDp * density).toInt()

                // Local helper to recompute all metrics
                fun updateMetrics() {
                    AppState.isWideScreen = (window.width > thresholdPx)
                    // Pixel sizes are divided by density to get dp, so 1800x1000 px at 1.5 becomes
                    // 1200x666.67 dp.
                    appWindowSize.value = DpSize((window.width / density).dp, (window.height / density).dp)
                    appWindowMetrics.value = AppWindowMetrics(window.x, window.y, window.width, window.height, density)
                }

                // Set initial values immediately
                updateMetrics()

                // Recompute whenever the window is resized or moved
                window.addComponentListener(object : java.awt.event.ComponentAdapter() {
                    override fun componentResized(e: java.awt.event.ComponentEvent) { updateMetrics() }
                    override fun componentMoved(e: java.awt.event.ComponentEvent) { updateMetrics() }
                })
            } catch (e: Throwable) {}
        }
        // This runs once per window. If refreshLocalData throws, the error is printed, isAppReady
        // stays false and the spinner remains.
        LaunchedEffect(Unit) {
            try {
                val sm = SessionManager.getInstance()
                sm.refreshLocalData()
                sessionManager = sm
                isAppReady = true
            } catch (e: Exception) { println("CRITICAL ERROR: ${e.message}"); e.printStackTrace() }
        }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The main content needs both a successful load and a stored session.
            if (isAppReady && sessionManager != null) { PenjualanWindowHost(appWindowMetrics, appWindowSize); App() }
            else CircularProgressIndicator()
        }
    }
}
