/*
 * Whether a vault record is the team's default shared vault.
 */
package filters

import com.server.auditor.ssh.client.ui.vaults.data.isTeamVault
import model.VaultRecord

fun VaultRecord.isDefaultShared(): Boolean = isTeamVault(keyId)
