/*
 * Tells the terminal view model the tablet flag, taken from isLinkPopupOpen for this state.
 */
package app.homescreen

import androidx.compose.runtime.State

internal fun TerminalTabIndicatorLayout.notifyTabletLayoutChanged(linkPopupState: State<Boolean>) {
    terminalActivityViewModel.onTabletLayoutChanged(isTablet = isLinkPopupOpen(linkPopupState))
}
