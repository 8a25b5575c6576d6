/*
 * Signs the account out: the logout request with its wait for the sync service, the stored
 * preferences, and errors to the error logger.
 */
package app.logout

import app.di.KeyValueRepository
import app.logging.ErrorLogger
import app.sync.LogoutUseCase
import app.sync.SyncLogoutWaiter

class SyncManager(
    private val syncLogoutWaiter: SyncLogoutWaiter,
    private val keyValueRepository: KeyValueRepository,
    private val logoutUseCase: LogoutUseCase,
    private val errorLogger: ErrorLogger
)
