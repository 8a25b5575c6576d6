/*
 * Turns a key's current state and one incoming event into a new state plus an optional action,
 * without mutating anything. routeEvent handles Down and LockChange events first, whatever the
 * phase. It then hands every other event to one handler per phase. Each handler picks a small
 * helper that copies the state with a new phase, so the phase a helper sets must be read from its
 * body. A null action differs from KeyAction.Nothing, and each branch returns one or the other.
 */
package app.keyboard.toggle

import keyboard.KeyAction
import keyboard.KeyEvent
import keyboard.KeyPhase
import keyboard.KeyState

// Down and lock changes apply in every phase; all other events depend on the current phase.
fun KeyState.routeEvent(event: KeyEvent): Pair<KeyState, KeyAction?> {
    // Down events go to routeKeyChange before the phase switch, so no phase handler ever sees
    // them; LockChange only updates locked and never moves the phase.
    if (event is KeyEvent.Down) return routeKeyChange(event)
    if (event is KeyEvent.LockChange)
        return copy(locked = event.locked) to null
    return when (phase) {
        KeyPhase.Initial -> routeInitialState(event)
        KeyPhase.Pressed -> routePressedState(event)
        KeyPhase.Hold -> routeHoldState(event)
        KeyPhase.Locked -> routeLockedState(event)
    }
}

private fun KeyState.routeInitialState(event: KeyEvent): Pair<KeyState, KeyAction?> = when {
    event == KeyEvent.Press -> this to KeyAction.Nothing
    // In Initial, a Release while pressed and not locked moves to phase Hold with no action; any
    // other Release stays put and yields Nothing.
    event == KeyEvent.Release && pressed && !locked ->
        transitionToInitial(null)
    event == KeyEvent.Release -> this to KeyAction.Nothing
    event is KeyEvent.Held && event.held -> transitionToHold()
    else -> wrapResult(null)
}

private fun KeyState.routePressedState(event: KeyEvent): Pair<KeyState, KeyAction?> = when {
    event == KeyEvent.Press -> wrapResult(null)
    // Both Release branches emit Toggle; locked decides the phase: locked goes to Initial,
    // unlocked goes to Hold.
    event == KeyEvent.Release && locked ->
        transitionToPressed(KeyAction.Toggle)
    event == KeyEvent.Release ->
        transitionToInitial(KeyAction.Toggle)
    event is KeyEvent.Held && !event.held ->
        transitionToPressed(null)
    else -> wrapResult(null)
}

private fun KeyState.routeHoldState(event: KeyEvent): Pair<KeyState, KeyAction?> = when {
    // In Hold, either Press or Release moves to phase Locked and yields Nothing rather than null.
    event == KeyEvent.Press ->
        transitionToLocked(KeyAction.Nothing)
    event == KeyEvent.Release ->
        transitionToLocked(KeyAction.Nothing)
    event == KeyEvent.Cancel -> transitionToPressed(null)
    // The state is left unchanged, so every repeated Held(true) in Hold emits another Toggle.
    event is KeyEvent.Held && event.held -> wrapResult(KeyAction.Toggle)
    else -> wrapResult(null)
}

private fun KeyState.routeLockedState(event: KeyEvent): Pair<KeyState, KeyAction?> = when {
    event is KeyEvent.Held && event.held ->
        transitionToHold()
    // Cancel and Release both return to phase Initial with Toggle, while Held(true) and Press move
    // to phase Pressed with no action.
    event == KeyEvent.Cancel -> transitionToPressed(KeyAction.Toggle)
    event == KeyEvent.Release -> transitionToPressed(KeyAction.Toggle)
    event == KeyEvent.Press -> transitionToHold()
    else -> wrapResult(null)
}

private fun KeyState.routeKeyChange(event: KeyEvent.Down): Pair<KeyState, KeyAction?> {
    // A Down(true) in Hold or Locked also resets the phase; for example, Locked with Down(true)
    // gives pressed = true in phase Initial. Every other Down only copies its flag into pressed,
    // and the action is always null.
    val lock = phase == KeyPhase.Hold || phase == KeyPhase.Locked
    return if (event.down && lock) {
        copy(pressed = true, phase = KeyPhase.Initial) to null
    } else {
        copy(pressed = event.down) to null
    }
}

/**
 * Keeps the state as it is and attaches the given action.
 */
private fun KeyState.wrapResult(action: KeyAction?): Pair<KeyState, KeyAction?> =
    this to action

private fun KeyState.transitionToPressed(action: KeyAction?): Pair<KeyState, KeyAction?> =
    copy(phase = KeyPhase.Initial) to action

private fun KeyState.transitionToHold(): Pair<KeyState, KeyAction?> =
    copy(phase = KeyPhase.Pressed) to null

private fun KeyState.transitionToInitial(action: KeyAction?): Pair<KeyState, KeyAction?> =
    copy(phase = KeyPhase.Hold) to action

private fun KeyState.transitionToLocked(action: KeyAction?): Pair<KeyState, KeyAction?> =
    copy(phase = KeyPhase.Locked) to action
