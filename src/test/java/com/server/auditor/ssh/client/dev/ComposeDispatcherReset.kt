/*
 * Test support: Robolectric drops the main looper's pending messages between tests. A dispatch of
 * Compose's main dispatcher (AndroidUiDispatcher.Main, on which the global snapshot manager and
 * the screens' effects resume) that is pending then stays marked as scheduled for good, and
 * nothing queued on it runs in any later test: compositions stop following their state. Before
 * each test, a dispatcher left so is handed its dispatch callback again. Robolectric runs this
 * plugin (listed in META-INF/services) in the test's sandbox.
 */
package com.server.auditor.ssh.client.dev

import android.os.Handler
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class ComposeDispatcherReset : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        val type = AndroidUiDispatcher::class.java
        val main = type.getDeclaredField("Main\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        if (!main.isInitialized()) return
        val context = main.value as kotlin.coroutines.CoroutineContext
        val dispatcher = context[kotlin.coroutines.ContinuationInterceptor]!!
        fun field(name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        val callback = field("dispatchCallback").get(dispatcher)
        synchronized(field("lock").get(dispatcher)) {
            if (field("scheduledTrampolineDispatch").getBoolean(dispatcher)) (field("handler").get(dispatcher) as Handler).post(callback as Runnable)
            if (field("scheduledFrameDispatch").getBoolean(dispatcher)) (field("choreographer").get(dispatcher) as Choreographer).postFrameCallback(callback as Choreographer.FrameCallback)
        }
    }
}
