/*
 * A vault the account can reach: the account's role in it and the vault's key id.
 */
package model

import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId

data class VaultRecord(val role: String, val keyId: VaultKeyId)
