/*
 * Picks tablet layout mode exactly when isLinkPopupOpen returns true for the given state.
 */
package app.homescreen

import androidx.compose.runtime.State

internal fun TerminalTabIndicatorLayout.applyHomeState(linkPopupState: State<Boolean>) {
    applyLayoutMode(
        wide = isLinkPopupOpen(linkPopupState)
    )
}
