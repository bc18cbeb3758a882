/*
 * Defines the model of a Transaksi card and draws it: an icon in the item's accent colour, the
 * title, the description and a row of badges. Clicking anywhere on the card passes the title to
 * onNavigate.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens

/** A card of the Transaksi grid; its title is also the id handed to onNavigate. */
data class TransaksiMenuItem(
    val title: String,
    val description: String,
    val iconRes: DrawableResource,
    val badges: List<String>,
    val accentColor: Color,
    val hasAccess: Boolean
)

/**
 * Stateless: everything the card draws comes from item.
 */
@Composable
fun TransaksiMenuItemContent(item: TransaksiMenuItem, onNavigate: (String) -> Unit) {
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth().clickable { onNavigate(item.title) }) {
        Column(
            modifier = Modifier.padding(CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
        ) {
            // The drawable is tinted with accentColor, which replaces its own colours.
            Icon(painterResource(item.iconRes), contentDescription = null, tint = item.accentColor, modifier = Modifier.size(32.dp))
            Text(item.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(item.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Badges sit in one Row with spacingXXs between them, and an empty list leaves an
            // empty row.
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                // Each badge's background is the accent colour at alpha 0.2, that is 20 percent
                // opacity, with onSurface text.
                item.badges.forEach { BadgeBox(text = it, containerColor = item.accentColor.copy(alpha = 0.2f), contentColor = MaterialTheme.colorScheme.onSurface) }
            }
        }
    }
}
