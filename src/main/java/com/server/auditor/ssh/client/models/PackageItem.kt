/*
 * A snippet package as the lists show it: id, label, whether it is shared and how many snippets it
 * holds.
 */
package com.server.auditor.ssh.client.models

data class PackageItem(
    val id: Long,
    val label: String,
    val isShared: Boolean = false,
    val snippetsCount: Int = 0,
)
