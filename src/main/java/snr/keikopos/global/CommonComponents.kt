/*
 * Collects the app's shared Compose pieces: a CompositionLocal for wide-window layout, a snackbar
 * colored by level, full-screen and top-bar gradient hosts, a surface card, an error banner, a
 * small badge, a key-driven tab row and a panel header. The composables hold no state; callers
 * pass values and callbacks, and each reads colors from MaterialTheme or KeikoTheme and sizes from
 * CommonUiDimens. ModernTab selects by string key, not by index, so callers keep the selection as
 * a key.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import snr.keikopos.theme.DarkBackground
import snr.keikopos.theme.KeikoTheme

/**
 * Whether the current window is wide; App and the sales windows provide it from AppState.
 */
val LocalIsWideScreen = compositionLocalOf { false }

/**
 * Style of a toast snackbar. PELAN is the quiet, neutral snackbar with no status color.
 */
enum class ToastLevel { Info, Success, Warning, Danger, PELAN }

/**
 * Snackbar colored by [level]; the status colors are bright, so their text is dark.
 */
@Composable
fun CustomToastSnackbar(data: SnackbarData, level: ToastLevel) {
    // The when covers every ToastLevel, so adding a level will not compile until it gets a color
    // here; Success and Warning come from KeikoTheme's extra colors.
    val containerColor = when (level) {
        ToastLevel.Info -> MaterialTheme.colorScheme.primary
        ToastLevel.Success -> KeikoTheme.extraColors.success
        ToastLevel.Warning -> KeikoTheme.extraColors.orangeMaterial
        ToastLevel.Danger -> MaterialTheme.colorScheme.error
        ToastLevel.PELAN -> MaterialTheme.colorScheme.inverseSurface
    }
    // Every status level gets DarkBackground text; only PELAN uses inverseOnSurface, to pair with
    // its inverse surface.
    val contentColor =
        if (level == ToastLevel.PELAN) MaterialTheme.colorScheme.inverseOnSurface else DarkBackground

    // Action, action content and dismiss colors all match the text, so the snackbar's buttons stay
    // readable on each container color.
    Snackbar(
        snackbarData = data,
        modifier = Modifier.padding(CommonUiDimens.spacingXs),
        shape = RoundedCornerShape(CommonUiDimens.cornerSm),
        containerColor = containerColor,
        contentColor = contentColor,
        actionColor = contentColor,
        actionContentColor = contentColor,
        dismissActionContentColor = contentColor
    )
}

/**
 * Plain host for a whole screen: a Box that fills the space it is given and shows [content].
 */
@Composable
fun ResponsiveScaleBox(content: @Composable BoxScope.() -> Unit) {
    // Takes no modifier and applies no scaling; it only fills the space it is given.
    Box(modifier = Modifier.fillMaxSize(), content = content)
}

/**
 * Full-size background with a soft vertical gradient from the theme's background color.
 */
@Composable
fun CommonGradientBackground(
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit
) {
    // Runs from background at the top to surfaceVariant at the bottom, and is built from the
    // current color scheme on each composition, so it follows a theme change.
    val brush = Brush.verticalGradient(
        listOf(
            MaterialTheme.colorScheme.background,
            MaterialTheme.colorScheme.surfaceVariant
        )
    )
    // The caller's modifier comes first, so fillMaxSize and the gradient follow it; alignment
    // places every child of the box.
    Box(
        modifier = modifier.fillMaxSize().background(brush),
        contentAlignment = alignment,
        content = content
    )
}

/**
 * Gradient strip behind a transparent top bar.
 */
@Composable
fun CommonTopBarGradient(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // Primary at 18% alpha fading to transparent, so the tint is strongest at the top edge and
    // gone at the bottom of the strip.
    val brush = Brush.verticalGradient(
        listOf(
            MaterialTheme.colorScheme.primary.copy(alpha = 0.18f),
            Color.Transparent
        )
    )
    // Fills the width only; its height is whatever the content needs.
    Box(modifier = modifier.fillMaxWidth().background(brush), content = content)
}

/**
 * Rounded surface card; the caller's content sets its own padding.
 */
@Composable
fun CommonSurfaceCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // Tonal elevation tints the surface color in Material 3, while shadow elevation draws a
    // separate shadow.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(CommonUiDimens.cornerLg),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 2.dp,
        shadowElevation = 4.dp
    ) {
        // The Column adds no padding or spacing, so the content lays itself out.
        Column(content = content)
    }
}

/**
 * Error message on the error container color, with an error icon.
 */
@Composable
fun CommonErrorBanner(message: String, modifier: Modifier = Modifier) {
    // contentColor set on the Surface lets the icon and the text inherit onErrorContainer without
    // colors of their own.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonUiDimens.cornerSm),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer
    ) {
        Row(
            modifier = Modifier.padding(CommonUiDimens.spacingSm),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No content description, since the message beside it carries the meaning.
            Icon(Icons.Outlined.ErrorOutline, contentDescription = null, modifier = Modifier.size(20.dp))
            Text(text = message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Small rounded label. Without [contentColor] the text takes the matching theme content color.
 */
@Composable
fun BadgeBox(
    text: String,
    containerColor: Color,
    contentColor: Color = contentColorFor(containerColor),
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight = FontWeight.SemiBold
) {
    // The background is drawn before the padding, so the rounded fill covers the padding too.
    Box(
        modifier = Modifier
            .background(containerColor, RoundedCornerShape(CommonUiDimens.cornerSm))
            .padding(horizontal = CommonUiDimens.spacingXs, vertical = 2.dp)
    ) {
        // One line with an ellipsis keeps long text from growing the badge; an Unspecified
        // fontSize falls back to the labelSmall size.
        Text(
            text = text,
            color = contentColor,
            fontSize = fontSize,
            fontWeight = fontWeight,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Tab row over [tabs]; the tab whose key equals [selectedKey] is selected and a click reports its key.
 */
@Composable
fun ModernTab(
    tabs: List<ModernTabItem>,
    selectedKey: String,
    onTabSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // An unknown key leaves the first tab underlined.
    val selectedIndex = tabs.indexOfFirst { it.key == selectedKey }.coerceAtLeast(0)
    // Example: keys a, b, c with selectedKey "b" give index 1, while "x" gives -1, raised to 0.
    // The transparent container lets the parent's background show through.
    PrimaryTabRow(
        selectedTabIndex = selectedIndex,
        modifier = modifier,
        containerColor = Color.Transparent
    ) {
        // Each tab compares its own key, so with an unknown key no tab reports selected while the
        // indicator still sits under the first. A null icon leaves the icon slot empty, so such
        // tabs lay out as text only.
        tabs.forEach { tab ->
            Tab(
                selected = tab.key == selectedKey,
                onClick = { onTabSelected(tab.key) },
                text = { Text(tab.label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                icon = tab.icon?.let { icon -> { Icon(icon, contentDescription = null) } }
            )
        }
    }
}

/**
 * Header of a dialog or panel: title, subtitle and a close button.
 */
@Composable
fun LocalHeaderSection(
    title: String,
    subtitle: String? = null,
    onClose: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f makes the title column take all space left of the close button, which stays at
        // the right edge however long the title is.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            // A blank subtitle is dropped as well as a null one, so no empty line appears under
            // the title.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        IconButton(onClick = onClose) {
            // The close icon has a spoken description, unlike the decorative icons in the banner
            // and tabs.
            Icon(Icons.Default.Close, contentDescription = "Tutup")
        }
    }
}
