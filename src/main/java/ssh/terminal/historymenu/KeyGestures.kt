/*
 * Touch handling for the extra-keys panel's key faces. Each detector reports the press to the
 * key's interaction source (so the ripple follows the finger) and calls the key's callbacks: a
 * tap, a tap or double tap, or a press that turns into a long press after a timeout. Arrow keys
 * also report press start, press end and long press to the touchpad arrows controller the screen
 * provides through LocalTouchpadArrowsController (none by default).
 */
package ssh.terminal.historymenu

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.input.pointer.PointerInputScope
import com.server.auditor.ssh.client.ui.terminal.data.TerminalKeyboardShortcut
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

interface TouchpadArrowsController {
    fun onPressStart(shortcut: TerminalKeyboardShortcut)
    fun onPressEnd(shortcut: TerminalKeyboardShortcut)
    fun onLongPress(shortcut: TerminalKeyboardShortcut)
}

val LocalTouchpadArrowsController = compositionLocalOf<TouchpadArrowsController?> { null }

suspend fun PointerInputScope.detectKeyTapOrDoubleTap(
    onTap: () -> Unit,
    onDoubleTap: () -> Unit,
    source: MutableInteractionSource,
) = detectTapGestures(
    onPress = { offset -> pressInteraction(source, PressInteraction.Press(offset)) { tryAwaitRelease() } },
    onDoubleTap = { onDoubleTap() },
    onTap = { onTap() },
)

suspend fun PointerInputScope.detectKeyTap(onTap: () -> Unit, source: MutableInteractionSource) =
    detectTapGestures(
        onPress = { offset -> pressInteraction(source, PressInteraction.Press(offset)) { tryAwaitRelease() } },
        onTap = { onTap() },
    )

/**
 * A release before timeout ms is a tap; holding longer is a long press (once), and lifting the
 * finger after it sends nothing more. onPressStart and onPressEnd bracket every press.
 */
suspend fun PointerInputScope.detectKeyPressGestures(
    onTap: () -> Unit,
    onLongPress: () -> Unit,
    source: MutableInteractionSource,
    timeout: Long,
    onPressStart: (() -> Unit)?,
    onPressEnd: (() -> Unit)?,
) = coroutineScope {
    awaitEachGesture {
        val down = awaitFirstDown()
        val press = PressInteraction.Press(down.position)
        launch { source.emit(press) }
        onPressStart?.invoke()
        var released = false
        val up = withTimeoutOrNull(timeout) { waitForUpOrCancellation().also { released = true } }
        if (up != null) {
            up.consume()
            onTap()
        } else if (!released) {
            onLongPress()
            waitForUpOrCancellation()?.consume()
        }
        onPressEnd?.invoke()
        launch { source.emit(PressInteraction.Release(press)) }
    }
}

private suspend fun pressInteraction(
    source: MutableInteractionSource,
    press: PressInteraction.Press,
    awaitRelease: suspend () -> Boolean,
) {
    source.emit(press)
    val released = awaitRelease()
    source.emit(if (released) PressInteraction.Release(press) else PressInteraction.Cancel(press))
}
