/*
 * The extra-keys panel under the terminal: a scrollable row of key faces. Ctrl, Alt and Shift
 * toggle: a tap arms the modifier for the next key, a double tap holds it until tapped again; the
 * state lives in the terminal's ModifierKeysState, so typed text sees it too. Arrows Lock toggles
 * on and off. Terminal keys go out as TerminalKey plus the meta bits of the armed modifiers
 * (KeyEvent.META_SHIFT_ON, META_ALT_ON, META_CTRL_ON), after which armed-but-not-held modifiers
 * are released. Keys that are no terminal key (Paste, SFTP, Snippets, AI, …) go to onActionKey for
 * the screen to handle.
 */
package ssh.terminal.historymenu

import android.view.KeyEvent
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.dp
import app.keyboard.toggle.lockModifier
import app.keyboard.toggle.pressModifier
import app.keyboard.toggle.shortcutToggleState
import app.keyboard.toggle.toDataState
import app.keyboard.toggle.toShortcutAction
import app.keyboard.toggle.toUiState
import com.server.auditor.ssh.client.ssh.terminal.KeyType
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.KeyToggleState
import com.server.auditor.ssh.client.ui.terminal.data.TerminalKeyboardShortcut
import input.TerminalKey
import keyboard.ShortcutAction
import keyboard.ShortcutState
import palette.LocalColors
import terminal.ModifierKeysState
import theme.AppTheme

/**
 * The list order is the left-to-right order of the scrolling row, and a caller can replace the
 * whole list through the keys parameter of TerminalExtraKeysPanel.
 */
val defaultExtraKeys: List<TerminalKeyboardShortcut> =
    listOf(
        TerminalKeyboardShortcut(KeyType.TERMINAL_INPUT, "Snippets", "Snippets"),
        TerminalKeyboardShortcut(KeyType.TERMINAL_INPUT, "History", "History"),
        TerminalKeyboardShortcut(KeyType.TERMINAL_INPUT, "Snippet", "Snippet list"),
        TerminalKeyboardShortcut(KeyType.TERMINAL_INPUT, "SFTP", "SFTP"),
        TerminalKeyboardShortcut(KeyType.TERMINAL_INPUT, "Paste password", "Paste_password"),
    ) +
        listOf("Esc", "Tab").map { TerminalKeyboardShortcut(KeyType.TERMINAL_INPUT, "", it) } +
        listOf("Ctrl", "Alt", "Shift").map { TerminalKeyboardShortcut(KeyType.DIFFERENT_STATE, "", it) } +
        listOf("Up", "Down", "Left", "Right").map { TerminalKeyboardShortcut(KeyType.ARROW_KEYS, it, it) } +
        TerminalKeyboardShortcut(KeyType.DIFFERENT_STATE, "Arrows Lock", "Arrows Lock") +
        listOf("Home", "End", "Pg Up", "Pg Dn", "Insert", "Delete").map {
            TerminalKeyboardShortcut(KeyType.TERMINAL_INPUT, "", it)
        } +
        listOf("Back Space", "Enter").map { TerminalKeyboardShortcut(KeyType.TERMINAL_INPUT, it, it) }

/**
 * Looked up by a shortcut's keyValue when the key is neither a modifier nor Arrows Lock; Shift+Tab
 * and F1 to F4 have entries here although the default list has no such keys, so a custom keys list
 * can use them, while any value missing here goes to onActionKey.
 */
private val terminalKeys = mapOf(
    "Esc" to TerminalKey.Key_Esc, "Tab" to TerminalKey.Key_Tab, "Shift+Tab" to TerminalKey.Key_ShiftTab,
    "Up" to TerminalKey.Key_UpArrow, "Down" to TerminalKey.Key_DownArrow,
    "Left" to TerminalKey.Key_LeftArrow, "Right" to TerminalKey.Key_RightArrow,
    "Home" to TerminalKey.Key_Home, "End" to TerminalKey.Key_End,
    "Pg Up" to TerminalKey.Key_Page_Up, "Pg Dn" to TerminalKey.Key_Page_Down,
    "Insert" to TerminalKey.Key_Insert, "Delete" to TerminalKey.Key_Delete,
    "Back Space" to TerminalKey.Key_BackSpace, "Enter" to TerminalKey.Key_Enter,
    "F1" to TerminalKey.Key_F1, "F2" to TerminalKey.Key_F2, "F3" to TerminalKey.Key_F3, "F4" to TerminalKey.Key_F4,
)

/**
 * onSendKey gets the key and the OR of the armed meta bits, so tapping Ctrl once and then Up calls
 * it with Key_UpArrow and KeyEvent.META_CTRL_ON.
 */
@Composable
fun TerminalExtraKeysPanel(
    modifierKeys: ModifierKeysState,
    onSendKey: (TerminalKey, Int) -> Unit,
    onActionKey: (TerminalKeyboardShortcut) -> Unit,
    modifier: Modifier = Modifier,
    keys: List<TerminalKeyboardShortcut> = defaultExtraKeys,
) {
    // Held only in this composition with remember, not in modifierKeys, so it starts off again
    // whenever the panel re-enters composition.
    var arrowsLock by remember { mutableStateOf(false) }
    // Bumped after each change of the modifier store, which is not observable by itself.
    var version by remember { mutableStateOf(0) }
    // Cached until version or arrowsLock changes, so the toggle colours re-read modifierKeys.keys
    // only after onKey bumps version; a change made to modifierKeys elsewhere shows here only
    // after the next key press on this panel.
    val state = remember(version, arrowsLock) { ShortcutState(modifierKeys.keys.toUiState, arrowsLock) }

    // double is true only when the call comes from onDoubleKeyPress, which is what makes a
    // modifier lock instead of arm.
    fun onKey(shortcut: TerminalKeyboardShortcut, double: Boolean) {
        when (val action = shortcut.toShortcutAction) {
            is ShortcutAction.Modifier -> {
                val ui = modifierKeys.keys.toUiState
                // The stored flags are turned into the UI state, changed there and turned back,
                // and the whole keys object is replaced in one assignment.
                modifierKeys.keys = (if (double) ui.lockModifier(action.key) else ui.pressModifier(action.key)).toDataState()
            }
            ShortcutAction.ArrowsLock -> arrowsLock = !arrowsLock
            null -> {
                // Returning here skips both the modifier reset below and version++, so armed
                // modifiers stay armed after an action key such as Paste or SFTP.
                val key = terminalKeys[shortcut.keyValue] ?: return onActionKey(shortcut)
                val mods = modifierKeys.keys
                // With Shift and Ctrl armed and Alt not, the flags are META_SHIFT_ON or
                // META_CTRL_ON.
                onSendKey(
                    key,
                    (if (mods.useShift) KeyEvent.META_SHIFT_ON else 0) or (if (mods.useAlt) KeyEvent.META_ALT_ON else 0) or
                        (if (mods.useCtrl) KeyEvent.META_CTRL_ON else 0),
                )
                // Each use flag falls back to its hold flag: Ctrl armed by one tap (use true, hold
                // false) turns off, while Ctrl locked by a double tap (hold true) stays on for the
                // next key.
                modifierKeys.keys = mods.copy(useCtrl = mods.holdCtrl, useAlt = mods.holdAlt, useShift = mods.holdShift)
            }
        }
        // Runs after modifier, Arrows Lock and sent-key changes alike, so the remembered state is
        // rebuilt for all three.
        version++
    }

    val colors = LocalColors.current
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()).padding(5.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        keys.forEach { shortcut ->
            val toggled = state.shortcutToggleState(shortcut) != KeyToggleState.INITIAL
            TerminalExtraPanelKeyFace(
                shortcut = shortcut,
                longPressTimeout = LocalViewConfiguration.current.longPressTimeoutMillis,
                backgroundColor = if (toggled) AppTheme.colors.accent else colors.buttonBackground,
                textColor = colors.buttonText,
                highlightColor = AppTheme.colors.accent,
                onKeyPress = { onKey(it, double = false) },
                onDoubleKeyPress = { onKey(it, double = true) },
                modifier = Modifier.width(44.dp),
            )
        }
    }
}
