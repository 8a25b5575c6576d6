/*
 * Renders one key of the terminal's extra key panel as a rounded 30 dp box showing either an icon
 * or a one-line text label, and turns touches into key callbacks. The shortcut's key type picks
 * the gesture handling: tap or double tap, press with long press, or plain tap. Arrow keys also
 * send press start, press end and long press to the touchpad arrows controller taken from the
 * composition. One interaction source feeds both the gesture detectors and the ripple and hover
 * modifiers, so the pressed look follows the detected gesture.
 */
package ssh.terminal.historymenu

import androidx.compose.foundation.background
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.server.auditor.ssh.client.ssh.terminal.KeyType
import com.server.auditor.ssh.client.ui.terminal.data.TerminalKeyboardShortcut

import app.terminal.state.getDisplayLabel
import app.terminal.state.toKeyAction

import theme.AppTheme

/**
 * Fixed height of every key face; the width comes from the caller's modifier.
 */
val keyFaceSize = 30.dp

@Composable
fun TerminalExtraPanelKeyFace(
    shortcut: TerminalKeyboardShortcut,
    longPressTimeout: Long,
    backgroundColor: Color,
    textColor: Color,
    highlightColor: Color,
    autoSizeText: Boolean = false,
    onKeyPress: (TerminalKeyboardShortcut) -> Unit,
    onDoubleKeyPress: (TerminalKeyboardShortcut) -> Unit,
    modifier: Modifier = Modifier
) {
    val displayText = shortcut.getDisplayLabel()
    // A non-null action means the key is drawn as an icon instead of its text label.
    val keyAction = shortcut.toKeyAction()
    // Remembered so the same source keeps the pressed state across recompositions while the ripple
    // reads it.
    val interaction = remember { MutableInteractionSource() }
    val arrowsController = LocalTouchpadArrowsController.current
    val pointerInputHandler = when (shortcut.keyType) {
        // Keys with a changing state tell a single tap from a double tap, and each goes to its own
        // callback.
        KeyType.DIFFERENT_STATE -> PointerInputEventHandler {
            detectKeyTapOrDoubleTap(
                { onKeyPress(shortcut) },
                { onDoubleKeyPress(shortcut) },
                interaction
            )
        }
        KeyType.TERMINAL_INPUT, KeyType.ARROW_KEYS -> PointerInputEventHandler {
            // Only arrow keys route their press gestures through the controller
            val activeArrowsController = if (shortcut.keyType == KeyType.ARROW_KEYS) arrowsController else null
            detectKeyPressGestures(
                { onKeyPress(shortcut) },
                {
                    // A long press on an arrow key goes to the controller, while a long press on
                    // any other terminal input key just sends the same key press as a tap.
                    if (activeArrowsController != null) {
                        activeArrowsController.onLongPress(shortcut)
                    } else {
                        onKeyPress(shortcut)
                    }
                },
                interaction,
                longPressTimeout,
                if (activeArrowsController == null) null else ({ activeArrowsController.onPressStart(shortcut) }),
                if (activeArrowsController == null) null else ({ activeArrowsController.onPressEnd(shortcut) })
            )
        }
        else -> PointerInputEventHandler {
            // All other key types react to a single tap only.
            detectKeyTap(
                { onKeyPress(shortcut) },
                interaction
            )
        }
    }
    // Clipping comes before the background and ripple, so both are drawn inside the 5 dp rounded
    // corners.
    Box(
        modifier = modifier
            .height(keyFaceSize)
            .clip(RoundedCornerShape(5.dp))
            .background(backgroundColor)
            .indication(interaction, ripple(color = highlightColor))
            .hoverable(interaction)
            .pointerInput(Unit, pointerInputHandler),
        contentAlignment = Alignment.Center
    ) {
        if (keyAction != null) {
            // The icon's content description uses the shortcut's own text field, not the label
            // computed above.
            Icon(keyAction, shortcut.displayText, Modifier.size(14.dp), tint = textColor)
        } else {
            // With auto sizing the text fills the key width minus 2 dp on each side and steps
            // between 14 sp and 10 sp; a label that still doesn't fit at 10 sp is cut with an
            // ellipsis.
            if (autoSizeText) {
                Text(
                    text = displayText,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
                    color = textColor,
                    autoSize = TextAutoSize.StepBased(minFontSize = 10.sp, maxFontSize = 14.sp),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.labelBase.copy(lineHeight = 14.sp)
                )
            } else {
                // Without auto sizing the text keeps the theme size and is measured to its
                // content, centred in the box.
                Text(
                    text = displayText,
                    modifier = Modifier.wrapContentSize(),
                    color = textColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.labelBase.copy(lineHeight = 14.sp)
                )
            }
        }
    }
}
