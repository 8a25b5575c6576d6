/*
 * Turns a keyboard-bar shortcut's raw key value into either an ImageVector icon or a text label. The two
 * extension functions delegate to keyValueToAction and keyValueToLabel, which compare whole
 * strings exactly, so any difference in case or spacing falls through to the else branch. Every
 * icon is fetched with IconTheme.Default.
 */
package app.terminal.state

import com.server.auditor.ssh.client.ui.terminal.data.TerminalKeyboardShortcut
import androidx.compose.ui.graphics.vector.ImageVector
import ui.icons.ArrowsLockIcon
import ui.icons.AiIcon
import ui.icons.BackspaceIcon
import ui.icons.DownIcon
import ui.icons.EnterIcon
import ui.icons.IconTheme
import ui.icons.LeftIcon
import ui.icons.PasswordPasteIcon
import ui.icons.RightIcon
import ui.icons.SftpIcon
import ui.icons.SnippetsIcon
import ui.icons.UpIcon

// Maps terminal keyboard shortcut entities to the icons and
// display labels used in the keyboard bar.

/**
 * Returns an icon representing the terminal key action.
 *
 * Supported actions map to:
 *
 * - backspace → [BackspaceIcon]
 * - ai assistant → [AiIcon]
 * - arrows (up/down/left/right) → arrow icons
 * - enter → [EnterIcon]
 * - paste password → [PasswordPasteIcon]
 * - arrows lock → [ArrowsLockIcon]
 * - sftp → [SftpIcon]
 * - snippets → [SnippetsIcon]
 *
 * For any other key value (ESC, TAB, INS, etc.) `null` is returned.
 */
fun TerminalKeyboardShortcut.toKeyAction(): ImageVector? {
    // Only keyValue decides the icon and displayText is ignored, so a shortcut with custom text
    // whose key value is "Enter" still gets the EnterIcon.
    return keyValueToAction(keyValue)
}

/**
 * Returns the label that should be displayed on the
 * terminal shortcut button.
 *
 * Uses the shortcut's display text, or a label derived from
 * its key value when the display text is empty.
 */
fun TerminalKeyboardShortcut.getDisplayLabel(): String {
    // Non-empty custom text always wins. Empty text falls back to the key value: "Pg Up" becomes
    // "pgUp", "Esc" becomes "esc", and an unlisted value such as "F5" is shown unchanged.
    return if (displayText.isEmpty()) keyValueToLabel(keyValue) else displayText
}

/**
 * Maps a keyboard key value to the corresponding action icon.
 *
 * @param keyValue Raw key value provided by [TerminalKeyboardShortcut].
 * @return Matching icon for the action or `null`
 * when the button should display only text.
 */
fun keyValueToAction(keyValue: String): ImageVector? = when (keyValue) {
    "Back Space" -> BackspaceIcon.get(IconTheme.Default)
    "AI" -> AiIcon.get(IconTheme.Default)
    "Up" -> UpIcon.get(IconTheme.Default)
    "Down" -> DownIcon.get(IconTheme.Default)
    "Left" -> LeftIcon.get(IconTheme.Default)
    "Right" -> RightIcon.get(IconTheme.Default)
    "Enter" -> EnterIcon.get(IconTheme.Default)
    "Paste_password" -> PasswordPasteIcon.get(IconTheme.Default)
    "Arrows Lock" -> ArrowsLockIcon.get(IconTheme.Default)
    "SFTP" -> SftpIcon.get(IconTheme.Default)
    "Snippets" -> SnippetsIcon.get(IconTheme.Default)
    else -> null
}

/**
 * Maps a keyboard key value to the label shown in the
 * terminal keyboard bar.
 *
 * Some keys get short or lowercase labels; unknown keys
 * keep their key value.
 *
 * @param keyValue Raw key identifier.
 * @return Human readable key label.
 */
fun keyValueToLabel(keyValue: String): String = when (keyValue) {
    "Alt" -> "alt"
    "Ctrl" -> "ctrl"

    "Pg Up" -> "pgUp"
    "Pg Dn" -> "pgDn"

    "Shift" -> "shift"
    "Shift+Tab" -> "shift+tab"

    "Insert" -> "ins"
    "Delete" -> "del"

    "Esc",
    "Tab",
    "Home",
    "End",
    "Paste" -> keyValue.lowercase()

    else -> keyValue
}
