/*
 * The in-app notifications the server keeps for the account. It reaches the sync server through the given REST client factory and runs its calls on the
 * given network dispatcher.
 */
package com.server.auditor.ssh.client.app.repo

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

class InAppNotificationsApiRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
)
