/*
 * The billing calls to the app's own backend, made through the sync REST client factory on the
 * given dispatcher.
 */
package com.server.auditor.ssh.client.billing

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

class BillingApiClient(
    private val apiClientFactory: SyncRestApiClientFactory,
    private val dispatcher: CoroutineDispatcher
)
