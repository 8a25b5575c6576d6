/*
 * Receives the interactions of list rows by adapter position: clicks, long clicks and touches,
 * and onItemInteract for picker rows, which pass a selection callback (selected, id). Each has a
 * do-nothing default, so a screen implements only what its rows send.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.graphics.Point

interface HostGroupInteractListener {
    fun onItemClick(position: Int, event: HostGroupsItemEvent?) {}

    fun onItemLongClick(position: Int, event: HostGroupsItemEvent?): Boolean = false

    fun onItemTouch(position: Int, point: Point?, event: HostGroupsItemEvent?): Boolean = false

    fun onItemInteract(position: Int, onSelection: (Boolean, Long) -> Unit) {}
}
