/*
 * Forwards a tab position to onTabSelected and ignores negative positions such as -1.
 */
package app.homescreen

internal fun selectPositionAction(position: Int, terminalLayout: TerminalTabIndicatorLayout): Unit {
    if (position >= 0) terminalLayout.onTabSelected(position)
}
