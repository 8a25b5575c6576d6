/*
 * Reports whether sync is enabled and whether a session is active by reading both flags from
 * TermiusStorage.
 */
package app.sync2

import com.server.auditor.ssh.client.app.TermiusStorage

class SyncStateProvider(private val torsanoStorage: TermiusStorage) {

    fun isSyncEnabled(): Boolean {
        return torsanoStorage.isSyncEnabled()
    }

    fun hasActiveSession(): Boolean {
        return torsanoStorage.hasActiveSession()
    }
}
