/*
 * Starts the presenter's sync service each time it is invoked.
 */
package com.server.auditor.ssh.client.debug

class StartSyncServiceCoroutine(
    private val presenter: DebugPanelPresenter
) {
    suspend operator fun invoke() {
        presenter.syncService.start()
    }
}
