/*
 * One row of a host list: the id and kind of the item it shows, its title, a line of details and
 * its icon.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.components

data class GroupHostItemData(
    val itemTypeId: Long,
    val itemType: String,
    val title: String,
    val info: String,
    val iconId: Int,
)
