/*
 * Reloads all data through the sync manager, passing false.
 */
package com.server.auditor.ssh.client.debug

class ReloadDataUnsyncedCoroutine(
    private val presenter: DebugPanelPresenter
) {
    suspend operator fun invoke() {
        presenter.syncManager.reloadAllData(false)
    }
}
