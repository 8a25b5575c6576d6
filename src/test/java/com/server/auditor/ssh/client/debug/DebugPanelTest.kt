/*
 * J3 (the parts that stand without the sync and storage layers): the debug panel layout binds all
 * its views, and the panel's view state replays state commands to a view that attaches later while
 * one-off commands are delivered once.
 */
package com.server.auditor.ssh.client.debug

import android.view.LayoutInflater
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

    @Test
    fun panelLayoutBindsEveryView() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val themed = android.view.ContextThemeWrapper(context, com.server.auditor.ssh.client.R.style.AppTheme)
        val binding = DebugPanelBinding.inflate(LayoutInflater.from(themed), null, false)
        assertTrue(binding.testMaterialSwitchDisabledChecked.isChecked)
        assertEquals(binding.root, binding.wasGroupsShared.parent)
    }

    @Test
    fun viewStateReplaysStateToLateViewsAndOneOffsOnce() {
        @Suppress("UNCHECKED_CAST")
        val state = `DebugPanelPresenter$$ViewStateProvider`().viewState as MvpViewState<DebugPanelView>
        val panel = state as DebugPanelView
        panel.setSkipButtonVisible(true)
        panel.showInfoSnackbar("hello")

        val calls = mutableListOf<String>()
        fun view() = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DebugPanelView::class.java)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                "toString" -> "view"
                else -> { calls += method.name + (args?.toList() ?: emptyList<Any>()); null }
            }
        } as DebugPanelView
        val first = view()
        state.attachView(first)
        assertEquals(listOf("setSkipButtonVisible[true]", "showInfoSnackbar[hello]"), calls)
        state.detachView(first)
        calls.clear()
        state.attachView(view())
        assertEquals(listOf("setSkipButtonVisible[true]"), calls)
        assertTrue((panel as Any) is MvpView)
    }
}
