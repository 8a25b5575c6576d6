/*
 * The snippets screen's list adapter: it shows the view model's filtered snippet rows, each an
 * Item, with SnippetViewHolder. refresh redraws after the rows change; in editing mode rows are
 * bound as selectable.
 */
package snippets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.SnippetViewHolder
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.models.SnippetItem
import debugpanel.SnippetBinding

class SnippetListItem(
    private val items: List<Item>,
    private val listener: HostGroupInteractListener,
    private val dragListener: View.OnDragListener = View.OnDragListener { _, _ -> false },
) : RecyclerView.Adapter<SnippetViewHolder>() {

    data class Item(val snippetItem: SnippetItem)

    var isEditing = false
        private set

    /** Words the rows highlight in their titles. */
    var highlightWords: Array<String> = arrayOf()

    fun updateEditingState(editing: Boolean) {
        isEditing = editing
    }

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SnippetViewHolder(SnippetBinding.inflate(LayoutInflater.from(parent.context), parent, false), listener, dragListener)

    override fun onBindViewHolder(holder: SnippetViewHolder, position: Int) {
        holder.highlightWords = highlightWords
        holder.bind(items[position], isEditing)
    }
}
