/*
 * A list row holder that reports clicks, long clicks and touches to the list's listener and is
 * filled by bind(item, isSelected); bindItem fills it, unselected unless told.
 */
package com.server.auditor.ssh.client.fragments.viewholder

import android.view.View
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener

abstract class ItemViewHolder(
    view: View,
    protected val interactListener: HostGroupInteractListener
) : BaseViewHolder(view) {

    init {
        reportInteractions(view, interactListener)
    }

    abstract fun bind(t: Any, isSelected: Boolean)

    override fun bind(item: Any, isSelected: Boolean, isSelectionMode: Boolean) = bind(item, isSelected)

    fun bindItem(item: Any, isItemSelected: Boolean = false) = bind(item, isItemSelected)
}
