/*
 * Signs the account out: the logout request with its wait for the sync service, the stored
 * preferences, and errors to the error logger.
 */
package app.logout

import app.di.AppDatabaseAccess
import app.di.KeyValueRepository
import app.di.ServiceLocator
import app.logging.ErrorLogger
import app.sync.LogoutUseCase
import app.sync.SyncLogoutWaiter
import app.sync2.BulkSyncApi
import app.sync2.BulkSyncApplier
import com.server.auditor.ssh.client.app.TermiusStorage
import java.io.IOException
import java.time.Instant

class SyncManager(
    private val syncLogoutWaiter: SyncLogoutWaiter,
    private val keyValueRepository: KeyValueRepository,
    private val logoutUseCase: LogoutUseCase,
    private val errorLogger: ErrorLogger
) {

    /**
     * Drops the stored bulk sync time, so the next sync fetches all data again; with startSync the
     * full sync starts at once.
     */
    suspend fun reloadAllData(startSync: Boolean) {
        keyValueRepository.edit().remove(KEY_LAST_BULK_SYNC).apply()
        if (startSync) startFullSync()
    }

    /**
     * Fetches all of the account's data from the server (no last sync time), applies it to the
     * local records and stores the sync time. The stored and live in-progress states are set for
     * the run; the live sync result tells success or failure, and network errors are logged.
     */
    suspend fun startFullSync() {
        val storage = TermiusStorage.getInstance()
        setSyncInProgress(storage, true)
        val result = try {
            BulkSyncApi(ServiceLocator.syncApiFactory, ServiceLocator.ioDispatcher).requestDataLastSynced("")
        } catch (e: IOException) {
            errorLogger.logException(e)
            null
        }
        if (result is BulkSyncApi.BulkSyncResult.Success) {
            val db = AppDatabaseAccess.getInstance()
            BulkSyncApplier(
                db.groupDBAdapter, db.sshConfigDBAdapter, db.telnetConfigDBAdapter, db.hostDBAdapter,
                db.identityDBAdapter, db.pfRulesDBAdapter, db.tagDBAdapter, db.tagHostDBAdapter,
                db.snippetHostDBAdapter, db.proxyDBAdapter, db.snippetDBAdapter, db.knownHostsDBAdapter,
                db.chainHostsDBAdapter, db.sshKeyDBAdapter, db.sshCertificateDBAdapter,
                db.snippetPackageDBAdapter, ServiceLocator.ioDispatcher
            ).applyBulkData(result.bulkModel)
            keyValueRepository.edit().putString(KEY_LAST_BULK_SYNC, Instant.now().toString()).apply()
        }
        storage.syncResultState.postValue(if (result is BulkSyncApi.BulkSyncResult.Success) "success" else "failed")
        setSyncInProgress(storage, false)
    }

    private fun setSyncInProgress(storage: TermiusStorage, running: Boolean) {
        keyValueRepository.edit().putBoolean("sync_in_progress", running).apply()
        storage.syncInProgressState.postValue(running)
    }

    private companion object {
        const val KEY_LAST_BULK_SYNC = "Last Synced Time for bulk"
    }
}
