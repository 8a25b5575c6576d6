/*
 * Keeps the current virtual modifier key state in one mutable property, starting with every flag
 * off.
 */
package terminal

class ModifierKeysStore : ModifierKeysState {
    override var keys: TerminalModifierKeys = TerminalModifierKeys()
}
