/*
 * Shows a toast that asks the user to turn on notifications. It has a message with a small close
 * icon above it, and a full-width enable button below. Every colour comes from the one
 * PromptColors value, each at a fixed alpha. Clicks go straight to the caller through onEnable and
 * onDismiss. The composable keeps no state, so the caller decides when the toast appears or goes
 * away.
 */
package app.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ui.icons.AppIcons
import ui.icons.BellSolid
import ui.icons.Close

import com.server.auditor.ssh.client.R

import theme.AppTheme as Theme

import shapes.ButtonShape
import shapes.ToastShape

import tk.PromptColors

@Composable
fun NotificationPromptToast(
    colors: PromptColors,
    onEnable: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val containerColor = colors.accent.copy(alpha = 0.2f)
    val buttonColor = colors.foreground.copy(alpha = 0.2f)
    val dismissColor = colors.accent.copy(alpha = 0.6f)
    val backgroundColor = containerColor.compositeOver(colors.background.copy(alpha = 0.9f))

    // Modifier order sets the layout. The first 10dp padding lies outside the background, which
    // keeps a gap from the edges. Width is capped at 420dp. The 15dp padding comes after the
    // background, so it insets the content inside ToastShape.
    Column(
        modifier = modifier
            .padding(horizontal = 10.dp)
            .widthIn(max = 420.dp)
            .heightIn(min = 40.dp)
            .wrapContentHeight()
            .background(
                color = backgroundColor,
                shape = ToastShape,
            )
            .padding(
                horizontal = 15.dp,
                vertical = 15.dp,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(
                    id = R.string.notification_prompt_toast_text,
                ),
                modifier = Modifier.weight(1f, fill = false),
                color = colors.foreground,
                style = Theme.typography.body,
            )
            Spacer(Modifier.width(10.dp))
            // Clipping before clickable makes the press feedback circular. The clickable area is
            // only as large as the 16dp icon.
            Icon(
                imageVector = AppIcons.Close,
                contentDescription = stringResource(
                    id = R.string.notification_prompt_toast_dismiss_description,
                ),
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onDismiss),
                tint = dismissColor,
            )
        }
        Spacer(Modifier.height(10.dp))
        // Clip and background come before clickable, so the press feedback follows ButtonShape.
        // The padding comes after clickable, so the padded area still takes taps.
        Row(
            modifier = Modifier
                .clip(ButtonShape)
                .background(color = buttonColor)
                .clickable(onClick = onEnable)
                .padding(
                    horizontal = 25.dp,
                    vertical = 2.dp,
                )
                .fillMaxWidth()
                .heightIn(min = 25.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The null description marks the bell as decorative, because the label beside it names
            // the action.
            Icon(
                imageVector = AppIcons.BellSolid,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = colors.foreground,
            )
            Spacer(Modifier.width(10.dp))
            // maxLines = 1 keeps the button one line high when a translation is long; any extra
            // text is cut off.
            Text(
                text = stringResource(
                    id = R.string.notification_prompt_toast_enable,
                ),
                modifier = Modifier,
                color = colors.foreground,
                style = Theme.typography.label,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}
