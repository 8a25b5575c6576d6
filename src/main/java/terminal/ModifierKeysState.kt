/*
 * Holder of the terminal's current virtual modifier key state.
 */
package terminal

interface ModifierKeysState {
    var keys: TerminalModifierKeys
}
