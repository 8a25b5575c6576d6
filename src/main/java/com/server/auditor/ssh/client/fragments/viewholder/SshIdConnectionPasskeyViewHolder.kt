/*
 * The holder of a passkey row in the SSH ID connection lists: filled through onBind (which hands
 * on to bindData), with a background that rounds the corners of the first and last row of a group.
 */
package com.server.auditor.ssh.client.fragments.viewholder

import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener

abstract class SshIdConnectionPasskeyViewHolder(view: View, interactListener: HostGroupInteractListener) :
    ItemViewHolder(view, interactListener) {

    /** Where a row sits in its group of passkeys. */
    enum class ItemBackgroundState(val drawable: Int) {
        FIRST(R.drawable.bg_passkey_first),
        MIDDLE(R.drawable.bg_passkey_middle),
        LAST(R.drawable.bg_passkey_last),
        UNIQUE(R.drawable.bg_passkey_unique)
    }

    open fun onBind(itemObj: Any, byClick: Boolean) = bindData(itemObj, byClick)

    open fun bindData(t: Any, isSelected: Boolean) {}

    override fun bind(t: Any, isSelected: Boolean) = onBind(t, isSelected)

    fun setBackgroundState(state: ItemBackgroundState) {
        itemView.setBackgroundResource(state.drawable)
    }
}
