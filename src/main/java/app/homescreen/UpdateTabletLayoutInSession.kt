/*
 * Pushes a tablet layout update for one session key to the terminal session helper of the shared
 * SessionManager instance.
 */
package app.homescreen

import com.valmenex.torsano.libtermius.wrappers.SessionManager

internal fun updateTabletLayoutInSession(sessionKey: String, isTablet: Boolean) {
    SessionManager.getInstance().terminalSessionHelper
        .updateIsTabletLayout(sessionKey, isTablet)
}
