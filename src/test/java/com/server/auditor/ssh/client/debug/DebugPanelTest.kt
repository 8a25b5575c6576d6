/*
 * A debug build's terminal screen opens the debug panel, whose switches and buttons run the
 * debug commands; the debug panel layout binds all its views, and the panel's view state replays
 * state commands to a view that attaches later while one-off commands are delivered once.
 */
package com.server.auditor.ssh.client.debug

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import androidx.test.core.app.ApplicationProvider
import debugpanel.DebugPanelBinding
import moxy.MvpView
import moxy.viewstate.MvpViewState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class DebugPanelTest {

    /**
     * The panel entry is looked up only among the direct children of android.R.id.content, by its
     * exact text "Debug panel". If no child matches, `first` throws NoSuchElementException and the
     * test fails before any control is touched.
     */
    @Test
    fun debugBuildOpensThePanelWhoseControlsRunTheCommands() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The flag is set on the application before the activity is built and set up, so the
        // terminal screen is created under a debuggable application.
        app.applicationInfo.flags = app.applicationInfo.flags or android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
        // The storage singleton is fetched here and read again at the end, so the assertions see
        // the values the panel's commands wrote through it.
        val storage = TermiusStorage.getInstance()
        val activity = Robolectric.buildActivity(TerminalActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        (0 until content.childCount).map { content.getChildAt(it) }
            .first { it is TextView && it.text == "Debug panel" }.performClick()
        // Running the main looper lets the work queued by the click finish, so the panel's
        // controls are in the activity's view tree before findViewById looks them up.
        shadowOf(Looper.getMainLooper()).idle()

        // Each control is clicked once. Both checkboxes start from the stored default of false,
        // and a click turns each one on.
        activity.findViewById<CheckBox>(R.id.was_groups_shared).performClick()
        activity.findViewById<CheckBox>(R.id.notification_permission_requested_state).performClick()
        activity.findViewById<View>(R.id.delete_all_created_data).performClick()
        activity.findViewById<View>(R.id.remove_last_sync_time_button).performClick()
        // A second idle lets any command posted by these clicks run before storage is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The was_groups_shared checkbox is expected to write the key "was_data_shared" in the
        // insensitive repository. The false default means the assertion passes only if true was
        // actually stored.
        assertTrue(storage.insensitiveKeyValueRepository.getBoolean("was_data_shared", false))
        // This key is read from getKeyValueRepository, not from the insensitive repository used
        // above, so the two checkboxes write to different stores.
        assertTrue(storage.getKeyValueRepository().getBoolean("notification_permission_requested", false))
    }

    @Test
    fun panelLayoutBindsEveryView() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The layout is inflated under AppTheme rather than the application context's own theme,
        // so the theme attributes its widgets read can resolve.
        val themed = android.view.ContextThemeWrapper(context, com.server.auditor.ssh.client.R.style.AppTheme)
        // The layout is inflated with a null parent and attachToParent false, so nothing outside
        // the binding holds these views.
        val binding = DebugPanelBinding.inflate(LayoutInflater.from(themed), null, false)
        // Nothing in the test sets this switch, so it must come checked from the layout itself.
        assertTrue(binding.testMaterialSwitchDisabledChecked.isChecked)
        // The binding's root must be the direct parent of wasGroupsShared.
        assertEquals(binding.root, binding.wasGroupsShared.parent)
    }

    @Test
    fun viewStateReplaysStateToLateViewsAndOneOffsOnce() {
        @Suppress("UNCHECKED_CAST")
        val state = `DebugPanelPresenter$$ViewStateProvider`().viewState as MvpViewState<DebugPanelView>
        // The same object also implements DebugPanelView. Calls made on it are kept as commands
        // and replayed to views that attach later.
        val panel = state as DebugPanelView
        // Both calls are made before any view is attached, so neither reaches a view yet and both
        // wait in the state.
        panel.setSkipButtonVisible(true)
        panel.showInfoSnackbar("hello")

        val calls = mutableListOf<String>()
        // Each call to view() builds a new dynamic proxy for DebugPanelView. hashCode and equals
        // go by identity, so two proxies count as distinct views. Every other method records its
        // name followed by its argument list and returns null. For example,
        // setSkipButtonVisible(true) is recorded as "setSkipButtonVisible[true]", and a method
        // with no arguments is recorded as name[].
        fun view() = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DebugPanelView::class.java)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                "toString" -> "view"
                else -> { calls += method.name + (args?.toList() ?: emptyList<Any>()); null }
            }
        } as DebugPanelView
        val first = view()
        // The first attach replays both queued commands in the order they were issued.
        state.attachView(first)
        assertEquals(listOf("setSkipButtonVisible[true]", "showInfoSnackbar[hello]"), calls)
        state.detachView(first)
        calls.clear()
        // A second, new view gets only the skip-button state. The snackbar was a one-off command
        // and left the queue once it was delivered to the first view.
        state.attachView(view())
        assertEquals(listOf("setSkipButtonVisible[true]"), calls)
        // Widening to Any makes this an actual runtime check that the view state also implements
        // MvpView.
        assertTrue((panel as Any) is MvpView)
    }
}
