/*
 * Holds the preview colors of a named terminal theme as r1_2 values, plus whether that theme is
 * selected.
 */
package app.terminal.state

import k2.r1_2

data class TerminalThemePreviewColors(
    val name: String,
    val background: r1_2,
    val isSelected: Boolean = false,

    val text: r1_2,
    val selection: r1_2,
    val highlight: r1_2,
    val cursor: r1_2,
    val uiColor: r1_2
)
