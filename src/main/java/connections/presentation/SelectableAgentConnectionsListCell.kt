/*
 * Draws one selectable card for a session in a connections list. The card has a preview area on
 * top, which shows a live terminal preview only for terminal sessions and can carry an optional
 * badge. Below it, a footer row holds a selection toggle, the title, a subtitle and a close
 * button. All three callbacks receive the item's sessionId, and the parent owns the isSelected and
 * isHovered flags. When a ProgramStatusUi label is passed, the subtitle goes to
 * ProgramStatusSubtitle, which colours a status dot from the label's state and can pulse it.
 */
package connections.presentation

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.valmenex.terminal.view.TerminalPreviewView
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.ConnectionItemUi
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import app.connection.ui.ProgramStatusUi
import app.terminal.colors.CheckMarkColor
import app.terminal.shapes.BadgeShape
import theme.AppTheme

/**
 * The size of the box around the status dot in ProgramStatusSubtitle.
 */
private val statusDotBoxSize = 15.dp

/**
 * run replaces the subtitle text only when a label is given and run is not empty; with the default
 * empty string, the connection type name shows instead.
 */
@Composable
fun SelectableAgentConnectionsListCell(
    itemData: ConnectionItemUi,
    isSelected: Boolean,
    isHovered: Boolean,
    onClickAction: (TypedSessionId) -> Unit,
    onCloseClick: (TypedSessionId) -> Unit,
    onSelectAction: (TypedSessionId) -> Unit,
    modifier: Modifier = Modifier,
    label: ProgramStatusUi? = null,
    run: String = "",
) {
    // The accent is made translucent and flattened onto the item background, so these colours are
    // opaque and look the same whatever lies behind the card. A 20% accent gives the badge border
    // and the control fill, and a 10% accent gives the badge fill.
    val badgeBorderColor = itemData.accentColor.copy(alpha = 0.2f).compositeOver(itemData.backgroundColor)
    val badgeBackgroundColor = itemData.accentColor.copy(alpha = 0.1f).compositeOver(itemData.backgroundColor)
    val controlBackgroundColor = itemData.accentColor.copy(alpha = 0.2f).compositeOver(itemData.backgroundColor)
    // Clipping before combinedClickable bounds the ripple and the touch area to the rounded 16dp
    // corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .combinedClickable(
                onLongClick = { onSelectAction(itemData.sessionId) },
                onClick = {
                    if (!isSelected && !isHovered) {
                        // A plain tap opens the session only when the cell is neither selected nor
                        // hovered; otherwise it toggles selection, just as a long press always
                        // does.
                        onClickAction(itemData.sessionId)
                    } else {
                        onSelectAction(itemData.sessionId)
                    }
                },
            )
    ) {
        Box(
            modifier = Modifier
                .background(itemData.backgroundColor)
                .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 0.dp)
        ) {
            // Inspection mode is checked only for terminal sessions, since only they build an
            // AndroidView; other sessions get false and leave this area empty apart from the
            // badge.
            val isInspectionMode = if (itemData.sessionId is TypedSessionId.Terminal) {
                LocalInspectionMode.current
            } else {
                false
            }
            if (isInspectionMode) {
                // Placeholder instead of the terminal view in inspection mode
                Box(Modifier.fillMaxWidth().height(154.dp))
            } else if (itemData.sessionId is TypedSessionId.Terminal) {
                // factory builds the view once, while update runs after creation and again
                // whenever the values it reads change. This reapplies the session id and the
                // attached flag to the same TerminalPreviewView. The smart cast on sessionId is
                // what allows its inner sessionId to be read.
                AndroidView(
                    factory = { context -> TerminalPreviewView(context) },
                    modifier = Modifier.clip(RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp)),
                    update = { terminalPreview ->
                        terminalPreview.setPadding(0, 0, 0, 0)
                        terminalPreview.setTerminalSessionId(itemData.sessionId.sessionId)
                        terminalPreview.setAttachedView(true)
                        terminalPreview.requestLayout()
                    },
                )
            }
            // The badge is drawn only for a non-null, non-empty string. Aligned TopEnd inside the
            // padded Box, it overlays the preview's top-right corner. Its padding comes after the
            // border and background, so it pads the text inside the pill.
            label?.label?.takeIf { it.isNotEmpty() }?.let { badge ->
                Text(
                    text = badge,
                    modifier = Modifier
                        .wrapContentWidth()
                        .border(1.dp, badgeBorderColor, BadgeShape)
                        .background(badgeBackgroundColor, BadgeShape)
                        .align(Alignment.TopEnd)
                        .padding(horizontal = 10.dp, vertical = 2.dp),
                    color = itemData.accentColor,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.label,
                )
            }
        }
        // Only the bottom corners are rounded, so the top edge meets the preview Box flush.
        Row(
            modifier = Modifier
                .background(
                    itemData.backgroundColor,
                    RoundedCornerShape(bottomEnd = 16.dp, bottomStart = 16.dp)
                )
                .fillMaxWidth()
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                modifier = Modifier.size(34.dp),
                shape = RoundedCornerShape(10.dp),
                color = Color.Transparent,
            ) {
                // The toggle is filled with the theme primary when selected and with the
                // translucent accent otherwise. Its own clickable means a tap here calls
                // onSelectAction whatever the hover state.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            if (isSelected) AppTheme.colors.primary else controlBackgroundColor,
                            RoundedCornerShape(10.dp)
                        )
                        .clickable { onSelectAction(itemData.sessionId) },
                    contentAlignment = Alignment.Center,
                ) {
                    if (isSelected) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = CheckMarkColor,
                        )
                    } else {
                        val theme = LocalContext.current.theme
                        val resources = LocalResources.current
                        val iconRes = itemData.icon.resId
                        // The drawable is rasterised once per icon resource and theme pair;
                        // without remember, every recomposition would allocate a new bitmap. A
                        // missing drawable yields null and leaves the square empty.
                        val bitmap = remember(iconRes, theme) {
                            ResourcesCompat.getDrawable(resources, iconRes, theme)?.toBitmap()
                        }
                        if (bitmap != null) {
                            // FillBounds stretches the bitmap into whatever space remains after
                            // the padding, and the tint recolours it to match the title text.
                            Image(
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = null,
                                modifier = Modifier.padding(10.dp).size(34.dp),
                                contentScale = ContentScale.FillBounds,
                                colorFilter = ColorFilter.tint(itemData.textColor),
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives this column all the width left after the fixed-size toggle, spacers
            // and close button, so a long title ellipsizes instead of pushing the close button
            // out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = itemData.title,
                    color = itemData.textColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.body,
                )
                // With a label, the subtitle is run, or the connection type name when run is
                // empty; without a label, the name is always shown plainly.
                if (label != null) {
                    ProgramStatusSubtitle(
                        status = label,
                        subtitle = if (run.isEmpty()) itemData.sessionId.connectionType.name else run,
                        itemData = itemData,
                    )
                } else {
                    Text(
                        text = itemData.sessionId.connectionType.name,
                        color = itemData.textColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTheme.typography.caption,
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            // While hovered, the close button and its trailing spacer are left out, so the title
            // column widens into their space.
            if (!isHovered) {
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .background(controlBackgroundColor, RoundedCornerShape(8.dp))
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { onCloseClick(itemData.sessionId) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = itemData.accentColor,
                    )
                }
                Spacer(Modifier.width(5.dp))
            }
        }
    }
}

@Composable
private fun ProgramStatusSubtitle(
    status: ProgramStatusUi,
    subtitle: String,
    itemData: ConnectionItemUi,
) {
    // States 2, 3 and 4 select the success, error and warning colours; any other state, including
    // 1, falls back to the accent colour.
    val statusColor = when (status.state) {
        2 -> itemData.successColor
        3 -> itemData.errorColor
        4 -> itemData.warningColor
        else -> itemData.accentColor
    }
    // The indicator dot pulses while the program is working
    val pulseAlpha: State<Float>? = if (status.state == 1) {
        // Only state 1 creates the infinite transition. Alpha runs from 1.0 to 0.3 over 900ms and
        // then back because of Reverse, so one full pulse takes 1800ms. Because the call sits
        // inside an if, moving into or out of state 1 adds the transition to, or drops it from,
        // composition.
        rememberInfiniteTransition("workingDotPulse").animateFloat(
            initialValue = 1.0f,
            targetValue = 0.3f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 900, easing = LinearOutSlowInEasing),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "workingDotAlpha",
        )
    } else {
        // A null state here makes the dot draw fully opaque through the fallback in graphicsLayer.
        null
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // An empty subtitle drops the text but keeps the spacers, so the row then starts with a
        // 5dp gap.
        if (subtitle.isNotEmpty()) {
            Text(
                text = subtitle,
                color = itemData.accentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.caption,
            )
        }
        Spacer(Modifier.width(5.dp))
        if (status.isProgressVisible) {
            // A fixed 15dp box centres the 4dp dot, so the status text stays in the same place
            // whether the dot is bright or faded.
            Box(
                modifier = Modifier.size(statusDotBoxSize),
                contentAlignment = Alignment.Center,
            ) {
                // Alpha is read inside graphicsLayer, so each animation frame only redraws the
                // layer instead of recomposing this function. RoundedCornerShape(100) rounds each
                // corner by 100 percent, which turns the 4dp square into a circle.
                Box(
                    Modifier
                        .size(4.dp)
                        .graphicsLayer { alpha = pulseAlpha?.value ?: 1.0f }
                        .background(statusColor, RoundedCornerShape(100))
                )
            }
        }
        Spacer(Modifier.width(5.dp))
        // The status text sets no overflow, so with maxLines = 1 it is clipped rather than
        // ellipsized.
        Text(
            text = status.text,
            modifier = Modifier.wrapContentWidth(),
            color = statusColor,
            maxLines = 1,
            style = AppTheme.typography.caption,
        )
    }
}
