/*
 * Test support: Robolectric drops the main looper's pending messages between tests. A dispatch of
 * Compose's main dispatcher (AndroidUiDispatcher.Main, on which the global snapshot manager and
 * the window recomposers run) that is pending then stays marked as scheduled for good, and nothing
 * queued on it runs in any later test: compositions stop following their state. Before each test,
 * the tasks so left are taken off the dispatcher and run (a failing one is passed over), and the
 * dispatcher schedules its dispatches again. Robolectric runs this plugin (listed in
 * META-INF/services) in the test's sandbox.
 */
package com.server.auditor.ssh.client.dev

import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class ComposeDispatcherReset : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        val type = AndroidUiDispatcher::class.java
        val main = type.getDeclaredField("Main\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        if (!main.isInitialized()) return
        val dispatcher = (main.value as CoroutineContext)[ContinuationInterceptor]!!
        fun field(name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val tasks = field("toRunTrampolined").get(dispatcher) as MutableCollection<Runnable>
        @Suppress("UNCHECKED_CAST")
        val frames = field("toRunOnFrame").get(dispatcher) as MutableList<Choreographer.FrameCallback>
        val (staleTasks, staleFrames) = synchronized(field("lock").get(dispatcher)) {
            val left = tasks.toList() to frames.toList()
            tasks.clear()
            frames.clear()
            field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
            field("scheduledFrameDispatch").setBoolean(dispatcher, false)
            left
        }
        staleTasks.forEach { runCatching { it.run() } }
        staleFrames.forEach { runCatching { it.doFrame(System.nanoTime()) } }
    }
}
