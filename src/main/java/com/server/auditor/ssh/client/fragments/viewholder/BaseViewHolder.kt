/*
 * Base of the list row holders that an adapter binds with an untyped item and the selection state.
 */
package com.server.auditor.ssh.client.fragments.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: Any, isSelected: Boolean = false, isSelectionMode: Boolean = false)
}
