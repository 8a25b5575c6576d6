/*
 * State machine types of one extra-keys modifier key (KeyState, KeyPhase, KeyEvent, KeyAction) and
 * the toggle state of the Ctrl/Alt/Shift and Arrows Lock keys the panel shows.
 */
package keyboard

import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.KeyToggleState
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.ModifierKey

/** Where a key is in its press / hold / lock cycle. */
enum class KeyPhase { Initial, Pressed, Hold, Locked }

/** One key's state: whether it is physically down, whether the lock is on, and its phase. */
data class KeyState(
    val pressed: Boolean = false,
    val locked: Boolean = false,
    val phase: KeyPhase = KeyPhase.Initial,
)

/** Input to a key's state machine. */
sealed class KeyEvent {
    data object Press : KeyEvent()
    data object Release : KeyEvent()
    data object Cancel : KeyEvent()
    data class Down(val down: Boolean) : KeyEvent()
    data class LockChange(val locked: Boolean) : KeyEvent()
    data class Held(val held: Boolean) : KeyEvent()
}

/** What a state transition asks for: nothing, or toggling the modifier. */
sealed class KeyAction {
    data object Nothing : KeyAction()
    data object Toggle : KeyAction()
}

/** Toggle states of the three modifiers. */
data class ModifierToggleState(
    val ctrl: KeyToggleState = KeyToggleState.INITIAL,
    val alt: KeyToggleState = KeyToggleState.INITIAL,
    val shift: KeyToggleState = KeyToggleState.INITIAL,
)

/** The toggle action a shortcut key stands for. */
sealed class ShortcutAction {
    data class Modifier(val key: ModifierKey) : ShortcutAction()
    data object ArrowsLock : ShortcutAction()
}

/** Everything the toggle keys show: the modifiers and whether Arrows Lock is held. */
data class ShortcutState(
    val modifiers: ModifierToggleState = ModifierToggleState(),
    val arrowsLockHeld: Boolean = false,
)
