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
    val ctrlState = ctrl
    val altState = alt
    val shiftState = shift

    return TerminalModifierKeys(
        useCtrl = ctrlState != KeyToggleState.INITIAL,
        holdCtrl = ctrlState == KeyToggleState.HOLD,
        useAlt = altState != KeyToggleState.INITIAL,
        holdAlt = altState == KeyToggleState.HOLD,
        useShift = shiftState != KeyToggleState.INITIAL,
        holdShift = shiftState == KeyToggleState.HOLD,
    )
}
