/*
 * The vault sync: the data sync with the server, the steps around it (vault helper) and the
 * proxy settings.
 */
package app.vault

import app.sync2.DataSyncInteractor
import app.sync2.VaultsSyncInteractorHelper

class SyncInteractor(
    private val dataSyncInteractor: DataSyncInteractor,
    private val vaultsSyncInteractorHelper: VaultsSyncInteractorHelper,
    private val proxyManager: ProxyManager
)
