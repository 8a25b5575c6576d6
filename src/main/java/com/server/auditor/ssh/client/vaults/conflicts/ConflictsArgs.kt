/*
 * The arguments of the conflicts screen: one row per conflicting entity (its kind, title,
 * subtitle and icon), and the entities being moved, by kind and local id, reloaded on return.
 */
package com.server.auditor.ssh.client.vaults.conflicts

data class ConflictsArgData(
    val entityType: Class<*>,
    val title: String?,
    val subtitle: String?,
    val icon: Int?,
)

data class SourceEntitiesArgData(
    val entityType: Class<*>,
    val localId: Long,
)
