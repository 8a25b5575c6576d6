/*
 * J1: the snippets screen bindings feed the view model and the list, and map actions to the view;
 * snippet rows show variable chips and highlighted search words.
 */
package snippets

import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SnippetsScreenViewModel
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SnippetsScreenViewModel.ViewAction
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SnippetsScreenTest {
    private val calls = mutableListOf<String>()

    private inner class ScreenView : SnippetsView {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
        override fun navigateBack() { calls += "back" }
        override fun openNewSnippet() { calls += "new snippet" }
        override fun openSnippet(snippet: SnippetItem) { calls += "snippet ${snippet.id}" }
        override fun openNewPackage() { calls += "new package" }
        override fun openPackage(packageItem: PackageItem) { calls += "package ${packageItem.id}" }
        override fun showSearch() { calls += "search" }
        override fun hideSearch() { calls += "hide search" }
        override fun closeEditing() { calls += "close editing" }
    }

    @Test
    fun bindingsFillTheListAndRouteActions() {
        val activity = Robolectric.buildActivity(TerminalActivity::class.java).setup().get()
        val viewModel = SnippetsScreenViewModel()
        val adapter = SnippetListItem(viewModel.filteredContainers, object : HostGroupInteractListener {})
        adapter.highlightWords = arrayOf("deploy")
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        val view = ScreenView()
        val items = MutableStateFlow(SnippetsScreenViewModel.FilteredState(emptyList(), null))
        val actions = MutableSharedFlow<ViewAction>(extraBufferCapacity = 4)
        view.collectScreenState(items, viewModel, adapter)
        view.collectActions(actions)
        shadowOf(Looper.getMainLooper()).idle()

        val chip = """[{"type":"TEXT","content":"ssh "},{"type":"VARIABLE","content":"host"}]"""
        items.value = SnippetsScreenViewModel.FilteredState(
            listOf(SnippetListItem.Item(SnippetItem(1, "Deploy app", "make deploy")), SnippetListItem.Item(SnippetItem(2, "ssh {{host}}", "ssh {{host}}", scriptStructure = chip))),
            packageId = 9,
        )
        actions.tryEmit(ViewAction.OpenPackage(PackageItem(9, "Ops")))
        actions.tryEmit(ViewAction.CloseEditing)
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 2000)

        assertEquals(9L, viewModel.currentPackageId)
        assertEquals(listOf("package 9", "close editing"), calls)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        val title = first.findViewById<TextView>(R.id.title).text as Spanned
        assertEquals(Typeface.BOLD, title.getSpans(0, 6, StyleSpan::class.java).single().style)
        assertEquals("make deploy", first.findViewById<TextView>(R.id.footer_text).text.toString())
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        val script = second.findViewById<TextView>(R.id.title).text as Spanned
        assertEquals("ssh \u00A0\u00A0host\u00A0\u00A0", script.toString())
        assertEquals(4, script.getSpanStart(script.getSpans(0, script.length, TextRoundedBgAnnotation::class.java).single()))
        assertEquals(View.GONE, second.findViewById<View>(R.id.footer_text).visibility)
    }
}
