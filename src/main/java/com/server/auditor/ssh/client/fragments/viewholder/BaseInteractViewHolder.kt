/*
 * Base of the row holders whose whole row reports clicks and long clicks, by adapter position, to
 * the list's HostGroupInteractListener; rows no longer tied to an item report nothing.
 */
package com.server.auditor.ssh.client.fragments.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsItemEvent

abstract class BaseInteractViewHolder(
    view: View,
    protected val interactListener: HostGroupInteractListener,
) : RecyclerView.ViewHolder(view) {

    init {
        reportInteractions(view, interactListener)
    }

    abstract fun bind(item: Any, isSelected: Boolean)
}

/**
 * Has the whole row report clicks and long clicks, by the holder's adapter position, to the
 * listener; a row no longer tied to an item reports nothing.
 */
internal fun RecyclerView.ViewHolder.reportInteractions(view: View, interactListener: HostGroupInteractListener) {
    view.setOnClickListener {
        val position = bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) interactListener.onItemClick(position, HostGroupsItemEvent.CLICK)
    }
    view.setOnLongClickListener {
        val position = bindingAdapterPosition
        position != RecyclerView.NO_POSITION &&
            interactListener.onItemLongClick(position, HostGroupsItemEvent.LONG_CLICK)
    }
}
