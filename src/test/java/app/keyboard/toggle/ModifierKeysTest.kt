/*
 * Modifier keys (D4): locking Ctrl on the panel's toggle state lands in the terminal's modifier
 * store as use + hold; the key state machine's press/hold/lock cycle; shortcut labels that map to
 * toggles.
 */
package app.keyboard.toggle

import com.server.auditor.ssh.client.ssh.terminal.KeyType
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.KeyToggleState
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.ModifierKey
import com.server.auditor.ssh.client.ui.terminal.data.TerminalKeyboardShortcut
import keyboard.KeyAction
import keyboard.KeyEvent
import keyboard.KeyPhase
import keyboard.KeyState
import keyboard.ShortcutAction
import keyboard.ShortcutState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import terminal.ModifierKeysStore
import terminal.TerminalModifierKeys

/**
 * Checks the modifier key model in three layers without any view. The first layer is the round
 * trip between the terminal's stored TerminalModifierKeys and the panel's per-key toggle state.
 * The second is the KeyState machine's press, hold and lock transitions, and the third is how
 * keyboard shortcuts map to toggle actions. This is plain JUnit, since no Android runtime is
 * needed.
 */
class ModifierKeysTest {

    @Test
    fun lockingCtrlReachesTheModifierStore() {
        val store = ModifierKeysStore()
        // In the stored data, locked Ctrl becomes use plus hold, while pressed Alt becomes use
        // alone.
        store.keys = store.keys.toUiState.lockModifier(ModifierKey.CTRL).pressModifier(ModifierKey.ALT).toDataState()
        assertEquals(TerminalModifierKeys(useCtrl = true, holdCtrl = true, useAlt = true), store.keys)
        // Locking a Ctrl that is already locked returns it to INITIAL, so a second lock turns it
        // off.
        assertEquals(KeyToggleState.INITIAL, store.keys.toUiState.lockModifier(ModifierKey.CTRL).ctrl)
        // Held without use does not survive the round trip.
        assertEquals(KeyToggleState.INITIAL, TerminalModifierKeys(holdShift = true).toUiState.shift)
    }

    @Test
    fun keyStateCycle() {
        var state = KeyState()
        // Down(true) starts the cycle, and its action is not checked here.
        state = state.routeEvent(KeyEvent.Down(true)).first
        val (afterRelease, releaseAction) = state.routeEvent(KeyEvent.Release)
        // A release after the first down leaves the key held and emits no action.
        assertEquals(KeyPhase.Hold, afterRelease.phase)
        assertNull(releaseAction)
        val (locked, lockAction) = afterRelease.routeEvent(KeyEvent.Press)
        // A press while held locks the key, still with Nothing as the action.
        assertEquals(KeyPhase.Locked to KeyAction.Nothing, locked.phase to lockAction)
        val (unlocked, toggle) = locked.routeEvent(KeyEvent.Release)
        // Releasing a locked key returns it to Initial and emits Toggle.
        assertEquals(KeyPhase.Initial to KeyAction.Toggle, unlocked.phase to toggle)
        // LockChange sets the locked flag directly, outside the press cycle.
        assertEquals(true, locked.routeEvent(KeyEvent.LockChange(true)).first.locked)
    }

    @Test
    fun shortcutLabelsMapToToggles() {
        val ctrl = TerminalKeyboardShortcut(KeyType.DIFFERENT_STATE, "Ctrl", "Ctrl")
        assertEquals(ShortcutAction.Modifier(ModifierKey.CTRL), ctrl.toShortcutAction)
        // Labels match case-sensitively, so "ctrl" maps to nothing.
        assertNull(ctrl.copy(keyValue = "ctrl").toShortcutAction)
        // Only DIFFERENT_STATE shortcuts map to a modifier, so a terminal input key with the same
        // label does not.
        assertNull(ctrl.copy(keyType = KeyType.TERMINAL_INPUT).toShortcutAction)
        val arrows = ctrl.copy(keyValue = "Arrows Lock")
        // The "Arrows Lock" shortcut shows PRESSED while ShortcutState holds its lock.
        assertEquals(KeyToggleState.PRESSED, ShortcutState(arrowsLockHeld = true).shortcutToggleState(arrows))
    }
}
