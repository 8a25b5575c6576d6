/*
 * Runs the sync service's work against the server and reports to the registered receivers.
 * startLogout sends the logout request on a background thread, then gives every receiver the
 * server's status code (0 when no request could be made or the network failed) with a bundle
 * naming the "action_logout" action, the caller's request code and its quick-register flag.
 */
package com.server.auditor.ssh.client.synchronization

import android.os.Bundle
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking

class SyncServiceHelper(private val restApiClientFactory: SyncRestApiClientFactory) {

    private val listeners = CopyOnWriteArrayList<SyncCallbackResultReceiver>()

    fun addListener(listener: SyncCallbackResultReceiver) {
        listeners.add(listener)
    }

    fun removeListener(listener: SyncCallbackResultReceiver) {
        listeners.remove(listener)
    }

    fun startLogout(requestQuickRegister: Boolean, requestCode: Int) {
        thread(name = "sync-logout") {
            val code = try {
                restApiClientFactory.createAuthenticatedRestApiClient()?.let { runBlocking { it.logout().code() } } ?: 0
            } catch (e: IOException) {
                0
            }
            val data = Bundle().apply {
                putString("bundle_action", "action_logout")
                putInt("LOGOUT_REQUEST_CODE_FIELD_NAME", requestCode)
                putBoolean("request_quick_register", requestQuickRegister)
            }
            listeners.forEach { it.send(code, data) }
        }
    }
}
