/*
 * Pushes a tablet layout update for one session key to the terminal session helper of the shared
 * SessionManager instance.
 */
package app.homescreen

import com.valmenex.torsano.libtermius.wrappers.SessionManager
import g1.c0_2

private fun updateTabletLayoutInSession(sessionKey: String) {
    SessionManager.getInstance().terminalSessionHelper
        .updateUpdateIsTabletLayout(
            c0_2.l(sessionKey, c0_2.b.c())
        )
}
