/*
 * A key the extra-keys panel sends: either a named terminal key or one of the other keys (text
 * characters, Ctrl shortcuts, Tab and Shift+Tab).
 */
package input

class ExtraKeyEvent private constructor(
    val type: KeyEventType,
    val terminalKey: TerminalKey?,
    val otherKey: KeyEventKey?,
) {
    enum class KeyEventType { Terminal_Key, Other_Key }

    enum class KeyEventKey { Tab, Colon, Dot, Slash, Space, Dollar, Minus, Question, CtrlC, CtrlL, CtrlX, CtrlZ, ShiftTab }

    constructor(key: TerminalKey) : this(KeyEventType.Terminal_Key, key, null)

    constructor(key: KeyEventKey) : this(KeyEventType.Other_Key, null, key)
}
