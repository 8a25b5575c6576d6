/*
 * Maps a terminal keyboard shortcut to a toggle action and reads that action's current toggle
 * state from a ShortcutState. Only DIFFERENT_STATE shortcuts whose label matches one of four exact
 * strings get an action.
 */
package app.keyboard.toggle

import com.server.auditor.ssh.client.ssh.terminal.KeyType
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.KeyToggleState
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.ModifierKey
import com.server.auditor.ssh.client.ui.terminal.data.TerminalKeyboardShortcut
import keyboard.ShortcutAction
import keyboard.ShortcutState

val TerminalKeyboardShortcut.toShortcutAction: ShortcutAction?
    get() {
        // Label matching is exact and case-sensitive; for example "ctrl" or any other type yields
        // null.
        if (keyType != KeyType.DIFFERENT_STATE) return null
        return when (keyValue) {
            "Ctrl" -> ShortcutAction.Modifier(ModifierKey.CTRL)
            "Alt" -> ShortcutAction.Modifier(ModifierKey.ALT)
            "Shift" -> ShortcutAction.Modifier(ModifierKey.SHIFT)
            "Arrows Lock" -> ShortcutAction.ArrowsLock
            else -> null
        }
    }

fun ShortcutState.shortcutToggleState(shortcut: TerminalKeyboardShortcut): KeyToggleState {
    // Shortcuts with no toggle action report INITIAL instead of null, so callers always receive a
    // state.
    val action = shortcut.toShortcutAction ?: return KeyToggleState.INITIAL

    return when (action) {
        is ShortcutAction.Modifier -> when (action.key) {
            ModifierKey.CTRL -> modifiers.ctrl
            ModifierKey.ALT -> modifiers.alt
            ModifierKey.SHIFT -> modifiers.shift
        }
        // Arrows lock is a single boolean, so it reports only PRESSED or INITIAL and never HOLD.
        ShortcutAction.ArrowsLock -> {
            if (arrowsLockHeld) KeyToggleState.PRESSED else KeyToggleState.INITIAL
        }
    }
}
