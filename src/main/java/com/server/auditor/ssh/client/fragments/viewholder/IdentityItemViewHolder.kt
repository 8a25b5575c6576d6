/*
 * The holder of an identity row in the connection flow's key picker.
 */
package com.server.auditor.ssh.client.fragments.viewholder

import android.view.View
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener

abstract class IdentityItemViewHolder(view: View, interactListener: HostGroupInteractListener) :
    ItemViewHolder(view, interactListener)
