/*
 * The colours of the selected terminal that the tab bar takes on: background, foreground, the tab
 * bar's own background and the accent; LocalTerminalPalette hands them down the composition.
 */
package palette

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

data class TerminalPalette(
    val background: Color,
    val foreground: Color,
    val tabBarBackground: Color,
    val accent: Color,
)

val LocalTerminalPalette = staticCompositionLocalOf {
    TerminalPalette(Color.Black, Color.White, Color.Black, Color(0xFF2C6BED))
}
