/*
 * Holds the preview colors of a named terminal theme as Color values, plus whether that theme is
 * selected.
 */
package app.terminal.state

import androidx.compose.ui.graphics.Color

data class TerminalThemePreviewColors(
    val name: String,
    val background: Color,
    val isSelected: Boolean = false,

    val text: Color,
    val selection: Color,
    val highlight: Color,
    val cursor: Color,
    val uiColor: Color
)
