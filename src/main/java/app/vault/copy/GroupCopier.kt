/*
 * Copies a group and, recursively, its subgroups, its hosts and its SSH and Telnet configs. copy
 * marks the group visited, builds the new group with config copies attached and saves it to get an
 * id. It then copies the child groups under that id and moves or copies the group's hosts into it.
 * A host already visited in this run is not copied again; its registered copy is looked up and
 * reassigned to the new group instead.
 */
package app.vault.copy

import vaultgraph.EntityGraphHelper
import storage.DbWriter
import storage.SharingModeChecker
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIds

class GroupCopier(
    private val entityGraphHelper: EntityGraphHelper,
    private val targetCredentialsMode: String
): EntityCopier() {

    private fun copyGroups(
        idOfOriginalGroup: Long,
        idOfParentCopyGroup: Long,
        targetVaultKeyId: VaultKeyId
    ) {
        val childrenGroups = entityGraphHelper.childGroups(idOfOriginalGroup)
        // Each child goes through copy, so the visited check also stops cycles. A child whose copy
        // returns null is not reparented.
        childrenGroups.forEach { childGroup ->
            val copy = copy(childGroup, targetVaultKeyId)
            copy?.let {
                it.parentGroupId = idOfParentCopyGroup
                // The child is saved a second time because copy already wrote it before its parent
                // id was set.
                DbWriter.writer.save(it)
            }
        }
    }

    private fun copyHosts(idOfOriginalGroup: Long, idOfCopiedGroup: Long, targetVaultKeyId: VaultKeyId) {
        val hosts = entityGraphHelper.hostsInGroup(idOfOriginalGroup)
        // A host reached earlier in the run already has a copy, so only that copy's group changes.
        for (host in hosts) {
            if (EntityCopyService.isVisited(host)) {
                setHostGroup(host, idOfCopiedGroup)
            } else {
                copyHost(host, idOfCopiedGroup, targetVaultKeyId)
            }
        }
    }

    private fun copyHost(host: HostDBModel, targetGroupId: Long, targetVaultKeyId: VaultKeyId) {
        val copiedHost = HostCopier(entityGraphHelper, targetCredentialsMode).copy(host, targetVaultKeyId)
        copiedHost?.let {
            it.groupId = targetGroupId
            // The second save stores the group id that is set after HostCopier has written the
            // host.
            DbWriter.writer.save(it)
        }
    }

    private fun copySshConfig(
        groupCredentialsMode: String?, sshConfigId: Long?, groupCopy: GroupDBModel, targetVaultKeyId: VaultKeyId
    ) {
        sshConfigId?.let {
            // groupCopy still carries the original's vault key id here, so this compares the
            // source vault with the target. Moving from shared to personal keeps the original
            // group's mode or falls back to "no_credentials_sharing". Otherwise the copy's mode is
            // used, or the target mode if the copy has none.
            var modeForCopy: String? = if (SharingModeChecker.vaultKeyDiffer.diff(groupCopy.vaultKeyId, targetVaultKeyId) == "FromSharedToPersonal") {
                groupCredentialsMode ?: "no_credentials_sharing"
            } else {
                groupCopy.credentialsMode ?: targetCredentialsMode
            }

            entityGraphHelper.sshConfig(sshConfigId)?.let { sshConfig ->
                val copySshConfig = SshConfigCopier(targetCredentialsMode = modeForCopy)
                    .copy(sshConfig, targetVaultKeyId)
                // If the config copy fails, the group is left with no SSH config id.
                groupCopy.sshConfigId = copySshConfig?.idInDatabase
            }
        }
    }

    private fun copyTelnetConfig(
        groupCredentialsMode: String?, telnetConfigId: Long?, groupCopy: GroupDBModel, targetVaultKeyId: VaultKeyId
    ) {
        telnetConfigId?.let {
            // Same mode rule as for SSH configs: a shared group with mode null copied into a
            // personal vault gives "no_credentials_sharing".
            var modeForCopy: String? = if (SharingModeChecker.vaultKeyDiffer.diff(groupCopy.vaultKeyId, targetVaultKeyId) == "FromSharedToPersonal") {
                groupCredentialsMode ?: "no_credentials_sharing"
            } else {
                groupCopy.credentialsMode ?: targetCredentialsMode
            }

            entityGraphHelper.telnetConfig(telnetConfigId)?.let { telnetConfig ->
                val copyTelnetConfig = TelnetConfigCopier(targetCredentialsMode = modeForCopy)
                    .copy(telnetConfig, targetVaultKeyId)
                groupCopy.telnetConfigId = copyTelnetConfig?.idInDatabase
            }
        }
    }

    private fun findHostWithTags(host: HostDBModel): HostDBModel? {
        // Only copies registered under HostWithTagsModel's class are found, since keys compare
        // classes exactly, and only while the copied row still exists.
        val copyId = EntityCopyService.currentRegistry.findCopy(host.idInDatabase, HostWithTagsModel::class.java)
        val copy = copyId?.let { entityGraphHelper.host(copyId) }
        return copy
    }

    private fun setHostGroup(host: HostDBModel, targetGroupId: Long) {
        val copy = findHostWithTags(host)
        // A host without a usable copy keeps its old group, and nothing is saved.
        copy?.let {
            copy.groupId = targetGroupId
            DbWriter.writer.save(it)
        }
    }

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): GroupDBModel? {
        // Returning null for an already visited group means a group reachable twice in one run is
        // copied only once.
        if (originalEntity !is GroupDBModel || EntityCopyService.isVisited(originalEntity)) {
            return null
        }

        EntityCopyService.markVisited(originalEntity)

        // The title gets " Copy" appended, so "Servers" becomes "Servers Copy".
        val groupCopy = GroupDBModel("${originalEntity.title} Copy").apply {
            vaultKeyId = originalEntity.vaultKeyId

            // The credentials mode carries over only into non-personal targets; a personal copy
            // starts with none.
            if (originalEntity.credentialsMode != null && !VaultKeyIds.isPersonal(targetVaultKeyId)) {
                credentialsMode = originalEntity.credentialsMode
            }

            // Configs are copied before the save so that their new ids are part of the group's
            // first write.
            copyTelnetConfig(originalEntity.credentialsMode, originalEntity.telnetConfigId, this, targetVaultKeyId)
            copySshConfig(originalEntity.credentialsMode, originalEntity.sshConfigId, this, targetVaultKeyId)
            idInDatabase = DbWriter.writer.save(this)
        }

        // Children need the copy's saved id as their parent, so they run after the save.
        copyGroups(originalEntity.idInDatabase, groupCopy.idInDatabase, targetVaultKeyId)
        copyHosts(originalEntity.idInDatabase, groupCopy.idInDatabase, targetVaultKeyId)

        return groupCopy
    }
}
