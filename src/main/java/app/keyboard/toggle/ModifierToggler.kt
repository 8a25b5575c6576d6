/*
 * Applies the lock and press gestures to one modifier's toggle state. Each public function copies
 * the whole state and changes only the named modifier.
 */
package app.keyboard.toggle

import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.KeyToggleState
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.ModifierKey
import keyboard.ModifierToggleState

/**
 * Lock sets INITIAL or PRESSED to HOLD and clears HOLD to INITIAL, so repeated locks alternate
 * between HOLD and INITIAL.
 */
private fun KeyToggleState.lockToggle(): KeyToggleState = when (this) {
    KeyToggleState.INITIAL -> KeyToggleState.HOLD
    KeyToggleState.PRESSED -> KeyToggleState.HOLD
    KeyToggleState.HOLD -> KeyToggleState.INITIAL
}

fun ModifierToggleState.lockModifier(key: ModifierKey): ModifierToggleState {
    return when (key) {
        ModifierKey.CTRL -> copy(ctrl = ctrl.lockToggle())
        ModifierKey.ALT -> copy(alt = alt.lockToggle())
        ModifierKey.SHIFT -> copy(shift = shift.lockToggle())
    }
}

/**
 * Press flips between INITIAL and PRESSED; from HOLD it drops straight to INITIAL, so a press
 * clears a hold instead of leaving the modifier PRESSED.
 */
private fun KeyToggleState.pressToggle(): KeyToggleState = when (this) {
    KeyToggleState.INITIAL -> KeyToggleState.PRESSED
    KeyToggleState.PRESSED -> KeyToggleState.INITIAL
    KeyToggleState.HOLD -> KeyToggleState.INITIAL
}

fun ModifierToggleState.pressModifier(key: ModifierKey): ModifierToggleState {
    return when (key) {
        ModifierKey.CTRL -> copy(ctrl = ctrl.pressToggle())
        ModifierKey.ALT -> copy(alt = alt.pressToggle())
        ModifierKey.SHIFT -> copy(shift = shift.pressToggle())
    }
}
