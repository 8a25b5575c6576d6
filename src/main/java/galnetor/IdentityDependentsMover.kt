/*
 * Clears an identity's config links that should not follow it when it moves between vaults.
 * execute loads four kinds of join rows for the identity, plus its links that point outside the
 * current vault. It then asks SharingModeChecker for the direction from the current vault key to
 * the target key. That direction decides which join lists are passed to deleteOutsideGraph
 * together with the graph's matching lists. detachFromReason always runs last, whatever the
 * direction.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import vaultgraph.VaultGraph
import storage.SharingModeChecker

class IdentityDependentsMover(
    private val entity: IdentityDBModel,
    private val graph: VaultGraph,
) : LinkDetacher() {

    override fun execute() {
        val sshConfigLinks = repository.sshConfigIdentitiesOf(entity.idInDatabase)
        val telnetConfigLinks = repository.telnetConfigIdentitiesOf(entity.idInDatabase)
        val sharedSshConfigLinks = repository.sharedSshConfigIdentitiesOf(entity.idInDatabase)
        val sharedTelnetConfigLinks = repository.sharedTelnetConfigIdentitiesOf(entity.idInDatabase)

        // These are the identity's links to records outside the current vault. They are handed to
        // detachFromReason at the end.
        val unknownVaultLinks = repository.identityLinksOutsideVault(
            entity.idInDatabase,
            graph.currentVault().vaultKeyId
        )

        val sharingMode = SharingModeChecker.diffDirection(
            graph.currentVault().vaultKeyId,
            graph.targetVaultKeyId()
        )

        // Only these three direction strings do anything here. Any other value skips straight to
        // detachFromReason.
        when (sharingMode) {
            "FromPersonalToShared" ->
                collectForSharing(
                    sshConfigLinks,
                    telnetConfigLinks
                )

            "FromSharedToPersonal" ->
                collectForUnsharing(
                    sharedSshConfigLinks,
                    sharedTelnetConfigLinks
                )

            "FromSharedToShared" -> {
                // Moving between two shared vaults only drops links when the two keys really
                // differ. Moving to the same key leaves every join in place.
                if (graph.currentVault().vaultKeyId != graph.targetVaultKeyId()) {
                    collectForUnsharing(
                        sharedSshConfigLinks,
                        sharedTelnetConfigLinks
                    )
                }
            }
        }

        // ArrayList makes a separate copy of the graph's linked entities, so the callee does not
        // get the graph's own list.
        detachFromReason(
            entity,
            unknownVaultLinks,
            ArrayList(graph.linkedEntities())
        )
    }

    private fun collectForSharing(
        sshConfigLinks: List<SshConfigIdentityDBModel>,
        telnetConfigLinks: List<TelnetConfigIdentityDBModel>
    ) {
        // Each join list is paired with a fresh copy of the graph's list of the same join type.
        deleteOutsideGraph(
            sshConfigLinks,
            ArrayList(graph.sshConfigIdentities())
        )
        deleteOutsideGraph(
            telnetConfigLinks,
            ArrayList(graph.telnetConfigIdentities())
        )
    }

    /**
     * Takes the shared-config join lists. This is the path used when leaving a shared vault.
     */
    private fun collectForUnsharing(
        sharedSshConfigLinks: List<SharedSshConfigIdentityDBModel>,
        sharedTelnetConfigLinks: List<SharedTelnetConfigIdentityDBModel>
    ) {
        deleteOutsideGraph(
            sharedSshConfigLinks,
            ArrayList(graph.sharedSshConfigIdentities())
        )
        deleteOutsideGraph(
            sharedTelnetConfigLinks,
            ArrayList(graph.sharedTelnetConfigIdentities())
        )
    }
}
