/*
 * Draws the tab bar's content on the given background colour.
 */
package terminaltheme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun TerminalTabBarTheme(background: Color, content: @Composable () -> Unit) {
    Box(Modifier.background(background)) { content() }
}
