/*
 * The hosts and groups marked in a selection, by their rows.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.SyncableModel

class HostAndGroupSelection {

    private val selected = linkedSetOf<SyncableModel>()

    val selectedItems: Set<SyncableModel> get() = selected

    fun setSelected(item: SyncableModel, isSelected: Boolean) {
        if (isSelected) selected += item else selected -= item
    }

    fun isSelected(item: SyncableModel): Boolean = item in selected
}
