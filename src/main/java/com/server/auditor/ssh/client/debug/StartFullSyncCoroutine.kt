/*
 * Cancels clearJob, wipes cached session logs, recent connections, log chunks and hosts, then
 * starts a full sync between loading-state emissions.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.app.TermiusApplication

class StartFullSyncCoroutine(
    private val presenter: DebugPanelPresenter
) {
    suspend operator fun invoke() {
        // Loading goes true first and false only after startFullSync returns; an exception
        // anywhere between skips the false emission.
        presenter.loadingFlow.emit(true)
        presenter.clearJob.cancel(null)
        presenter.sessionLogsStorage.clearCachedLogs(TermiusApplication.getTorsanoAppContext())
        presenter.lastConnectionsRepository.clearLastConnections()
        presenter.sessionLogsRepository.clearSessionLogs()
        presenter.sessionLogChunkRepository.clearAll()
        presenter.hostsRepository.clearAll()
        presenter.syncManager.startFullSync()
        presenter.loadingFlow.emit(false)
    }
}
