package app.terminal.state

import com.server.auditor.ssh.client.fragments.editors.choisemanagers.TypefaceModel

/**
 * Represents the current state and configuration of the
 * terminal font.
 *
 * This class stores the selected font model and its size.
 *
 * This class only represents the current font configuration
 * and does not contain any font loading or rendering logic.
 *
 * @param fontSizeSp Font size in scale-independent pixels (SP).
 * @param selectedFont The typeface model describing the
 * terminal font that should be used, or `null` if none is selected.
 */
data class TerminalFontState(
    val fontSizeSp: Int,
    val selectedFont: TypefaceModel?
)
