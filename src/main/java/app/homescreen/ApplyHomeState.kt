/*
 * Picks tablet layout mode exactly when isExpanded returns true for the given state.
 */
package app.homescreen

import androidx.compose.runtime.State

internal fun TerminalTabIndicatorLayout.applyHomeState(expandedLayoutState: State<Boolean>) {
    applyLayoutMode(
        wide = isExpanded(expandedLayoutState)
    )
}
