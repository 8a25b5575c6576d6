/*
 * What a shared-to-personal transfer did: each moved identity's old and new local ids, and the id
 * of the first SSH key it moved (null when none moved).
 */
package app.vaults.ui

data class CopiedIdentity(val originalId: Long, val copiedId: Long)

data class VaultTransferResult(val copiedIdentities: List<CopiedIdentity>, val sshKeyId: Long?)
