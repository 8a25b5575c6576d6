/*
 * Reloads all data through the sync manager, passing true.
 */
package com.server.auditor.ssh.client.debug

class ReloadDataSyncedCoroutine(
    private val presenter: DebugPanelPresenter
) {
    suspend operator fun invoke() {
        presenter.syncManager.reloadAllData(true)
    }
}
