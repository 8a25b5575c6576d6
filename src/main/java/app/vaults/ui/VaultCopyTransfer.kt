/*
 * Moves identities and SSH keys out of a shared vault into the personal vault when the graph's
 * transfer goes from shared to personal. transferToPersonal picks candidates from the caller's
 * entity list and saves a personal copy of each. It repoints configs, identities, proxies and
 * certificates from the old database id to the new one, then deletes the original. The caller's
 * list is changed along the way: moved originals and their certificates are removed from it.
 * Identities are processed before keys.
 */
package app.vaults.ui

import app.vault.copy.IdentityCopier
import app.vault.copy.SshKeyCopier
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonalVault
import vaultgraph.EntityGraphHelper
import vaultgraph.VaultGraph
import storage.DbWriter
import storage.ModelDeleter
import storage.SharingModeChecker

abstract class VaultCopyTransfer {
    companion object {
        private fun filterIdentitiesForCopy(
            identities: List<IdentityDBModel>,
            isSshKey: Boolean,
            isToPersonal: Boolean
        ): List<IdentityDBModel> = identities.filter { originalIdentity ->
            !isPersonalVault(originalIdentity.vaultKeyId) && !isSshKey && isToPersonal
        }

        private fun filterSshKeysForCopy(
            sshKeys: List<SshKeyDBModel>,
            isSshKey: Boolean,
            isToPersonal: Boolean
        ): List<SshKeyDBModel> = sshKeys.filter { originalKey ->
            !isPersonalVault(originalKey.vaultKeyId) && !isSshKey && isToPersonal
        }

        private fun isSharedToPersonalTransfer(graph: VaultGraph): Boolean {
            val sharingMode = SharingModeChecker.getTransferType(graph.root.vaultKeyId, graph.targetVaultKeyId)
            // The transfer type comes from SharingModeChecker for the graph root's vault and the
            // target vault.
            return sharingMode == "FromSharedToPersonal"
        }

        // Copies each identity into the personal vault, repoints its references and deletes the original.
        private fun copyIdentities(
            identities: List<IdentityDBModel>,
            originalEntitiesList: ArrayList<SyncableModel>
        ): List<CopiedIdentity> = identities.map { originalIdentity ->
            val newIdentity = IdentityCopier().duplicate(originalIdentity, false)
            newIdentity.setVaultKeyId(VaultKeyId.personal())
            // The copy takes the id that DbWriter.save returns, and the repointing calls below use
            // it as the new identity id.
            newIdentity.setIdInDatabase(DbWriter.save(newIdentity))
            updateConfigIdentities(originalIdentity.idInDatabase, newIdentity.idInDatabase)
            updateProxyIdentities(originalEntitiesList, originalIdentity.idInDatabase, newIdentity.idInDatabase)
            // Shared SSH and Telnet config identity links for the old id are deleted only after
            // the configs have been repointed.
            deleteSharedConfigIdentities(originalIdentity.idInDatabase)
            originalEntitiesList.removeIf { it is IdentityDBModel && it.idInDatabase == originalIdentity.idInDatabase }
            ModelDeleter.delete(originalIdentity)
            // Records the old and new database ids of each moved identity.
            CopiedIdentity(originalIdentity.idInDatabase, newIdentity.idInDatabase)
        }

        // Copies each SSH key into the personal vault, moves its certificates and deletes the original.
        private fun copySshKeys(
            sshKeys: List<SshKeyDBModel>,
            originalEntitiesList: ArrayList<SyncableModel>
        ): List<Long> = sshKeys.map { originalKey ->
            val newKey = SshKeyCopier().copy(originalKey, false)
            newKey.setVaultKeyId(VaultKeyId.personal())
            newKey.setIdInDatabase(DbWriter.save(newKey))
            updateIdentitiesSshKey(originalKey.idInDatabase, newKey.idInDatabase)
            // Only certificates in the original key's vault follow it to the new key.
            moveCertificatesToKey(originalKey.idInDatabase, newKey.idInDatabase, originalKey.vaultKeyId, originalEntitiesList)
            originalEntitiesList.removeIf { it is SshKeyDBModel && it.idInDatabase == originalKey.idInDatabase }
            ModelDeleter.delete(originalKey)
            // Holds only the new key ids, in input order.
            newKey.idInDatabase
        }

        private fun deleteSharedConfigIdentities(identityId: Long) {
            val sharedSshConfigs = EntityGraphHelper().getSharedSshConfigIdentities(identityId)
            val sharedTelnetConfigs = EntityGraphHelper().getSharedTelnetConfigIdentities(identityId)

            sharedSshConfigs.forEach { ModelDeleter.delete(it) }
            sharedTelnetConfigs.forEach { ModelDeleter.delete(it) }
        }

        private fun updateConfigIdentities(oldIdentityId: Long, newIdentityId: Long) {
            val sshConfigs = EntityGraphHelper().getSshConfigIdentities(oldIdentityId)
            val telnetConfigs = EntityGraphHelper().getTelnetConfigIdentities(oldIdentityId)

            sshConfigs.forEach { sshConfig ->
                sshConfig.setIdentityId(newIdentityId)
                DbWriter.save(sshConfig)
            }
            telnetConfigs.forEach { telnetConfig ->
                telnetConfig.setIdentityId(newIdentityId)
                DbWriter.save(telnetConfig)
            }
        }

        private fun moveCertificatesToKey(
            oldKeyId: Long,
            newKeyId: Long,
            vaultKeyId: VaultKeyId,
            entitiesToCopy: ArrayList<SyncableModel>
        ) {
            val certificates = EntityGraphHelper().getSshCertificatesByKey(oldKeyId).filter {
                // Certificates of the old key that sit in other vaults stay attached to it.
                it.vaultKeyId == vaultKeyId
            }

            certificates.forEach { certificate ->
                certificate.setKeyId(newKeyId)
                // Each moved certificate becomes unshared and personal, and takes the id returned
                // by saving.
                certificate.setShared(false)
                certificate.setVaultKeyId(VaultKeyId.personal())
                certificate.setIdInDatabase(DbWriter.save(certificate))
                // Removes every certificate of the old key from the entity list, not just this
                // one, so later passes of the loop find nothing more to remove.
                entitiesToCopy.removeIf { entity -> entity is SshCertificateDBModel && entity.keyId == oldKeyId }
            }
        }

        private fun updateIdentitiesSshKey(oldKeyId: Long, newKeyId: Long) {
            val identities = EntityGraphHelper().getIdentitiesBySshKey(oldKeyId).filter {
                // Only identities already in the personal vault are repointed to the new key.
                // Shared identities that refer to the old key keep the old id.
                isPersonalVault(it.vaultKeyId)
            }

            identities.forEach { identity ->
                identity.setSshKeyId(newKeyId)
                DbWriter.save(identity)
            }
        }

        private fun updateProxyIdentities(entities: ArrayList<SyncableModel>, oldIdentityId: Long, newIdentityId: Long) {
            for (entity in entities) {
                if (entity is ProxyDBModel) {
                    val identityId = entity.identityId
                    // A proxy with no identity, or with a different identity, is left unchanged.
                    if (identityId == null || identityId != oldIdentityId) {
                        continue
                    }
                    // Changes the proxy object held in the caller's list; nothing is saved here.
                    entity.setIdentityId(newIdentityId)
                }
            }
        }

        fun transferToPersonal(
            originalEntitiesList: ArrayList<SyncableModel>,
            graph: VaultGraph,
            isSshKey: Boolean
        ): VaultTransferResult {
            val isToPersonal = isSharedToPersonalTransfer(graph)
            val originalIdentities = originalEntitiesList.filterIsInstance<IdentityDBModel>()
            val filteredIdentities = filterIdentitiesForCopy(originalIdentities, isSshKey, isToPersonal)
            val clonedIdentities = copyIdentities(filteredIdentities, originalEntitiesList)
            val originalSshKeys = originalEntitiesList.filterIsInstance<SshKeyDBModel>()
            val filteredSshKeys = filterSshKeysForCopy(originalSshKeys, isSshKey, isToPersonal)
            val newSshKeyId = copySshKeys(filteredSshKeys, originalEntitiesList)

            // Only the first new key id is returned. It is null when no key moved, for example
            // when isSshKey is true or the transfer is not shared-to-personal.
            val firstSshKeyId = newSshKeyId.firstOrNull()
            return VaultTransferResult(clonedIdentities, firstSshKeyId)
        }
    }
}
