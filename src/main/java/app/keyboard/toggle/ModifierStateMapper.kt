/*
 * Converts between the terminal's per-modifier use and hold flags and the three-valued toggle
 * state the UI shows for ctrl, alt and shift.
 */
package app.keyboard.toggle

import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.KeyToggleState
import keyboard.ModifierToggleState
import terminal.TerminalModifierKeys

/**
 * Hold only counts when the modifier is in use: used plus held gives HOLD, and held without used
 * gives INITIAL, so that pair does not survive a round trip.
 */
private fun fromPressedAndHeld(
    isUsed: Boolean,
    isHeld: Boolean,
): KeyToggleState = when {
    isUsed && isHeld -> KeyToggleState.HOLD
    isUsed -> KeyToggleState.PRESSED
    else -> KeyToggleState.INITIAL
}

val TerminalModifierKeys.toUiState: ModifierToggleState
    get() = ModifierToggleState(
        ctrl = fromPressedAndHeld(useCtrl, holdCtrl),
        alt = fromPressedAndHeld(useAlt, holdAlt),
        shift = fromPressedAndHeld(useShift, holdShift),
    )

/**
 * PRESSED maps to use = true, hold = false; HOLD sets both; INITIAL clears both.
 */
fun ModifierToggleState.toDataState(): TerminalModifierKeys {
    return TerminalModifierKeys(
        useCtrl = ctrl != KeyToggleState.INITIAL,
        holdCtrl = ctrl == KeyToggleState.HOLD,
        useAlt = alt != KeyToggleState.INITIAL,
        holdAlt = alt == KeyToggleState.HOLD,
        useShift = shift != KeyToggleState.INITIAL,
        holdShift = shift == KeyToggleState.HOLD,
    )
}
