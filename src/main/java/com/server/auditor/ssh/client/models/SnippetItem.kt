/*
 * A snippet as the lists show it: id, title, script, whether it is shared, its package and the
 * parsed script structure (JSON, see SnippetScriptParser) when the script has variables, and its
 * vault's id (0 for the personal vault).
 */
package com.server.auditor.ssh.client.models

data class SnippetItem(
    val id: Long,
    val title: String,
    val script: String,
    val isShared: Boolean = false,
    val packageId: Long? = null,
    val scriptStructure: String? = null,
    val vaultId: Long = 0L,
)
