/*
 * Fires onStylesUpdated only when the connection style state for the given value holds a non-null
 * selected style.
 */
package app.homescreen

import androidx.compose.runtime.l6_2

fun invokeIfStyleSelected(selectedConnectionStyle: l6_2, terminalLayout: TerminalTabIndicatorLayout): Unit {
    val style = terminalLayout.connectionStyleState(selectedConnectionStyle).selectedConnectionStyle
    if (style != null) {
        terminalLayout.onStylesUpdated.invoke()
    }
}
