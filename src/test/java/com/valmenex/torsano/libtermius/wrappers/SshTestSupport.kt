/*
 * What the SSH tests share: a connection listener that trusts the local server's host key and
 * ignores the rest, and a wait that runs the main looper's due steps while real time passes.
 */
package com.valmenex.torsano.libtermius.wrappers

import android.os.Looper
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object TrustingListener : SshOptions.Listener {
    override fun onSuccess() {}
    override fun onFailed(message: String) {}
    override fun onFailedContainedDetails(details: String?, errorCode: Int, failureCode: Int) {}
    override fun onLogMessage(type: Int, level: Int, message: String) {}
    override fun onHostKey(host: String, port: Int, keyType: String, fingerprint: String) = true
}

fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        assertTrue("timed out: $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}
