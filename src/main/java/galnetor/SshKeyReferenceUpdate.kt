/*
 * Loads the identities that reference this SSH key by id and passes them to detachFromReason,
 * together with the graph's identities as a fresh list.
 */
package galnetor

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import vaultgraph.VaultGraph

class SshKeyReferenceUpdate(
        private val sshKey: SshKeyDBModel,
        private val graph: VaultGraph
) : LinkDetacher() {

    fun relinkIdentities() {
        val db = AppDatabaseAccess.getInstance()
        val identities = db.identityDBAdapter.listItemsBySshKeyId(sshKey.idInDatabase)
        detachFromReason(sshKey, identities!!, ArrayList(graph.identities))
    }

}
