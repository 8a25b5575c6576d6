/*
 * Shows or hides the tablet side panel inside rootLayout. Hiding uses GONE, so the panel takes no
 * layout space.
 */
package app.homescreen

import android.view.View
import com.server.auditor.ssh.client.R

internal fun TerminalTabIndicatorLayout.setTabletSidePanelVisibility(visible: Boolean) {
    rootViewGroup.findViewById<View>(R.id.tablet_side_panel).visibility =
        if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
}
