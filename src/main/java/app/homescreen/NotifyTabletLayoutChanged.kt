/*
 * Tells the terminal view model the tablet flag, taken from isExpanded for this state.
 */
package app.homescreen

import androidx.compose.runtime.State

internal fun TerminalTabIndicatorLayout.notifyTabletLayoutChanged(expandedLayoutState: State<Boolean>) {
    terminalActivityViewModel.onTabletLayoutChanged(isTablet = isExpanded(expandedLayoutState))
}
