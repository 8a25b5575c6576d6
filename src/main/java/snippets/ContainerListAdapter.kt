/*
 * RecyclerView adapter that shows a mixed list of tip, create-package, package and tag rows,
 * backed by the ArrayList passed to the constructor. Each container's type value becomes the view
 * type, which onCreateViewHolder maps to a binding and a holder that share one interaction
 * listener. onBindViewHolder then pairs holder and item by their runtime types. Stable IDs are
 * enabled and derived per container kind, and findPositionById maps an ID back to a position.
 */
package snippets

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.StableIdAdapter
import debugpanel.CreatePackageBinding
import debugpanel.PackageBinding
import debugpanel.TagBinding
import debugpanel.TipBinding
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.viewholder.BaseViewHolder
import app.ui.list.CreatePackageContainer
import app.ui.list.CreatePackageViewHolder
import app.ui.list.ItemContainer
import app.ui.list.PackageContainer
import app.ui.list.PackageViewHolder
import app.ui.list.TagContainer
import app.ui.list.TagViewHolder
import app.ui.list.TipContainer
import app.ui.list.TipViewHolder

class ContainerListAdapter(
    private val containerList: ArrayList<ItemContainer>,
    private val onItemInteractListener: HostGroupInteractListener
) : StableIdAdapter() {
    companion object {}

    init {
        // Must be set before any observer registers, because RecyclerView throws if stable IDs
        // change once the adapter is observed; init guarantees that order.
        setHasStableIds(true)
    }

    /**
     * Linear scan that calls getItemId for every row, so each lookup is O(n). It returns null when
     * no current row has the ID, for example after that item was removed.
     */
    protected override fun findPositionById(id: Long): Int? {
        for (i in 0 until getItemCount()) {
            if (getItemId(i) == id) {
                return i
            }
        }
        return null
    }

    fun bindItem(holder: BaseViewHolder, position: Int) {
        val item = containerList[position]
        // A pair that matches no branch is left unbound without error, for example a TagViewHolder
        // given a PackageContainer.
        when {
            (holder is TipViewHolder) && (item is TipContainer) -> {
                holder.bind(item)
            }

            (holder is CreatePackageViewHolder) && (item is CreatePackageContainer) -> {
                holder.bind(item)
            }

            (holder is PackageViewHolder) && (item is PackageContainer) -> {
                holder.bind(item)
            }

            (holder is TagViewHolder) && (item is TagContainer) -> {
                holder.bind(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View types 0 to 3 must match the type values the containers report, and any other value
        // throws.
        return when (viewType) {
            0 -> {
                val tipBinding = TipBinding.inflate(
                    inflater,
                    parent,
                    false
                )
                TipViewHolder(binding = tipBinding, interactListener = onItemInteractListener)
            }

            1 -> {
                val createPackageBinding = CreatePackageBinding.inflate(
                    inflater,
                    parent,
                    false
                )
                CreatePackageViewHolder(binding = createPackageBinding, interactListener = onItemInteractListener)
            }

            2 -> {
                val packageBinding = PackageBinding.inflate(
                    inflater,
                    parent,
                    false
                )
                PackageViewHolder(binding = packageBinding, interactListener = onItemInteractListener)
            }

            3 -> {
                val tagBinding = TagBinding.inflate(
                    inflater,
                    parent,
                    false
                )
                TagViewHolder(binding = tagBinding, interactListener = onItemInteractListener)
            }

            else -> throw IllegalArgumentException("Unsupported view type")
        }
    }

    fun replaceItems(list: List<ItemContainer>) {
        // Clears and refills the same list instance without any notify call, so the caller must
        // notify the adapter afterwards.
        containerList.clear()
        containerList.addAll(list)
    }

    override fun getItemCount(): Int = containerList.size

    /**
     * All kinds share one Long ID space. Tips and tags use the hash codes of their titles,
     * packages use their numeric id, and the create row uses a fixed constant. Two tips with the
     * same title therefore get the same ID. The when has no else branch, so any new container
     * subtype needs a branch here.
     */
    override fun getItemId(position: Int): Long {
        val item = containerList[position]
        return when (item) {
            is TipContainer -> item.tipTitle.hashCode().toLong()
            is CreatePackageContainer -> -870787767L
            is PackageContainer -> item.packageItem.id.toLong()
            is TagContainer -> item.tagTitle.hashCode().toLong()
        }
    }

    /**
     * This value is what onCreateViewHolder switches on.
     */
    override fun getItemViewType(position: Int): Int = containerList[position].type

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder returns only BaseViewHolder instances.
        bindItem(holder as BaseViewHolder, position)
    }
}
