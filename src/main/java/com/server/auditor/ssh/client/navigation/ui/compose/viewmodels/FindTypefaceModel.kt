/*
 * Builds the terminal font state for a font size and typeface path by matching the path against
 * the available fonts.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.server.auditor.ssh.client.fragments.editors.choisemanagers.TypefaceModel
import app.terminal.state.TerminalFontState

private fun findTypefaceModel(
    fontSize: Int,
    typefacePath: String,
    availableFonts: List<TypefaceModel>,
): TerminalFontState {
    // With no match, including an empty list, it falls back to one fixed bundled font path, used
    // for both constructor arguments.
    val model = availableFonts.firstOrNull { it.typefacePath == typefacePath }
        ?: TypefaceModel("fonts/SourceCodePro-Medium.ttf", "fonts/SourceCodePro-Medium.ttf")
    return TerminalFontState(
        fontSize,
        model,
    )
}
