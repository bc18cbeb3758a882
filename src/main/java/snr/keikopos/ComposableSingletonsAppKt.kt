package snr.keikopos

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.transitions.ScreenTransition
import snr.keikopos.global.AppState

object `ComposableSingletons$AppKt` {
    /**
     * Each transition reads AppState.isWideScreen afresh. Both directions run 400 ms, the new
     * screen entering a quarter of its size away and the old one leaving a quarter the other way,
     * e.g. 1200 px wide gives a 300 px offset.
     */
    internal val `lambda$-1622432264`: @Composable (Navigator) -> Unit = { navigator: Navigator ->
        // Wide screens slide vertically, narrow screens slide horizontally
        ScreenTransition(navigator = navigator, transition = {
            val isWideScreen = AppState.isWideScreen
            if (isWideScreen) (slideInVertically(tween(400)) { it / 4 } + fadeIn(tween(400))) togetherWith (slideOutVertically(tween(400)) { -it / 4 } + fadeOut(tween(400)))
            else (slideInHorizontally(tween(400)) { it / 4 } + fadeIn(tween(400))) togetherWith (slideOutHorizontally(tween(400)) { -it / 4 } + fadeOut(tween(400)))
        })
    }
}
