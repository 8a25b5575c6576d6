/*
 * Tells the terminal view model the tablet flag, taken from isLinkPopupOpen for this state.
 */
package app.homescreen

import androidx.compose.runtime.l6_2

private fun TerminalTabIndicatorLayout.notifyTabletLayoutChanged(linkPopupState: l6_2) {
    terminalActivityViewModel.onTabletLayoutChanged(isTablet = isLinkPopupOpen(linkPopupState))
}
