/*
 * A receiver of the sync service's results: each result arrives through onServiceCallback with its
 * code and data, on the thread that sends it.
 */
package com.server.auditor.ssh.client.synchronization.handleresponse

import android.os.Bundle
import android.os.ResultReceiver

abstract class SyncCallbackResultReceiver : ResultReceiver(null) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) = onServiceCallback(resultCode, resultData)

    abstract fun onServiceCallback(resultCode: Int, resultData: Bundle?)
}
