/*
 * Pauses the presenter's sync service each time it is invoked.
 */
package com.server.auditor.ssh.client.debug

class PauseSyncServiceCoroutine(
    private val presenter: DebugPanelPresenter
) {

    suspend operator fun invoke() {
        presenter.syncService.pause()
    }
}
