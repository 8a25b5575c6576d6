/*
 * The keys and identities side of a vault move. Keys and identities are encrypted with their
 * vault's key, so a move from a shared vault into the personal one carries them over as personal
 * copies (the originals are deleted) rather than re-labelling them; a moved key keeps its own
 * identities as they are.
 */
package sync

import app.vaults.ui.VaultCopyTransfer
import app.vaults.ui.VaultTransferResult
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import vaultgraph.VaultGraph

class SyncKeysAndIdentitiesRepository {

    /** Takes the transferred originals out of entities; a no-op unless shared to personal. */
    fun transferToPersonal(entities: ArrayList<SyncableModel>, graph: VaultGraph): VaultTransferResult =
        VaultCopyTransfer.transferToPersonal(entities, graph, graph.rootEntity is SshKeyDBModel)
}
