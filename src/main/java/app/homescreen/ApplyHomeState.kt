/*
 * Picks tablet layout mode exactly when isLinkPopupOpen returns true for the given state.
 */
package app.homescreen

import androidx.compose.runtime.l6_2

private fun TerminalTabIndicatorLayout.applyHomeState(linkPopupState: l6_2) {
    applyLayoutMode(
        isTabletLayout = isLinkPopupOpen(linkPopupState)
    )
}
