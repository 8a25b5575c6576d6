package terminal

/**
 * State of the terminal's virtual modifier keys: Ctrl, Alt and Shift, each with a `use` and a
 * `hold` flag.
 */
data class TerminalModifierKeys(
    val useCtrl: Boolean = false,
    val holdCtrl: Boolean = false,
    val useAlt: Boolean = false,
    val holdAlt: Boolean = false,
    val useShift: Boolean = false,
    val holdShift: Boolean = false,
)
