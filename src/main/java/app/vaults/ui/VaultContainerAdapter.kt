/*
 * Shows a flat list of header, vault and spacing rows. The viewType of each VaultListItem picks
 * the holder in onCreateViewHolder. onBindViewHolder then checks that the item at that position
 * has the class the holder expects before binding it. setItems replaces the whole list, and
 * getItemId supplies the stable ids enabled in init.
 */
package app.vaults.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.VaultActionCallback
import debugpanel.ItemHeaderBinding
import debugpanel.ItemSpacingBinding
import debugpanel.ItemVaultBinding

internal class VaultContainerAdapter(
    private val actionCallback: VaultActionCallback
) : RecyclerView.Adapter<VaultViewHolder<*>>() {

    companion object

    private val items = mutableListOf<VaultListItem>()

    init {
        // RecyclerView only accepts this call while no observer is registered, so it sits in init.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Item view types must be 0, 1 or 2 to match onCreateViewHolder; any other value makes it
        // throw.
        return items[position].viewType
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VaultViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)

        // View types: 0 header, 1 vault item, 2 spacing
        return when (viewType) {
            0 -> {
                VaultHeaderViewHolder(
                    ItemHeaderBinding.inflate(inflater, parent, false),
                    actionCallback
                )
            }

            1 -> {
                VaultItemViewHolder(
                    ItemVaultBinding.inflate(inflater, parent, false),
                    actionCallback
                )
            }

            2 -> {
                VaultSpacingViewHolder(
                    ItemSpacingBinding.inflate(inflater, parent, false)
                )
            }

            else -> throw IllegalArgumentException("Unsupported view type")
        }
    }

    // Binds the item only if it has the type the holder expects.
    private fun <T : Any> bindIfInstance(
        holder: VaultViewHolder<T>,
        item: Any,
        itemClass: Class<T>
    ) {
        // A mismatched item is skipped without error, so the holder keeps showing whatever it was
        // last bound to.
        if (itemClass.isInstance(item)) {
            val castItem = itemClass.cast(item)
            if (castItem != null) {
                holder.bind(castItem)
            }
        }
    }

    override fun onBindViewHolder(
        holder: VaultViewHolder<*>,
        position: Int
    ) {
        val item = items[position]

        when (holder) {
            is VaultHeaderViewHolder ->
                bindIfInstance(holder, item, VaultHeaderItem::class.java)

            is VaultItemViewHolder ->
                bindIfInstance(holder, item, VaultItem::class.java)

            is VaultSpacingViewHolder ->
                bindIfInstance(holder, item, VaultSpacingItem::class.java)
        }
    }

    fun setItems(newVaultContainers: List<VaultListItem>) {
        items.clear()
        items.addAll(newVaultContainers)
        // Notifying the whole data set rebinds every row and plays no item animations.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return try {
            // Headers and spacers use their viewType as the id. A vault row offsets the hash of
            // its keyId by -6449706, so a hash of 10 gives -6449696. An out-of-range position
            // returns -1.
            when (val item = items[position]) {
                is VaultHeaderItem -> item.viewType.toLong()
                is VaultItem -> -6449706L + item.vault.keyId.hashCode()
                is VaultSpacingItem -> item.viewType.toLong()
            }
        } catch (e: IndexOutOfBoundsException) {
            -1L
        }
    }
}
