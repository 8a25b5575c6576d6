/*
 * What the home screen shows: the vaults tab, or the tab of one open connection by its id.
 */
package com.valmenex.torsano.libtermius.wrappers

sealed class SelectedConnectionTab {
    object VaultsTabSelected : SelectedConnectionTab()

    data class ConnectionTabSelected(val sessionId: Int) : SelectedConnectionTab()
}
