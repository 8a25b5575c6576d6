/*
 * Copies a snippet into a target vault and moves startup-snippet references to the copy. The copy
 * is saved to get an id and registered in copiesRegistry. relinkStartupSnippet then updates the
 * graph's SSH configs in two passes.
 */
package galnetor

import app.vault.copy.CopiesRegistry
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonal
import vaultgraph.VaultGraph
import storage.DbWriter

class SnippetCopier(
    private val snippetCopyFactory: app.vault.copy.SnippetCopier = app.vault.copy.SnippetCopier(),
    private val originalSnippet: SnippetDBModel,
    private val graph: VaultGraph,
    private val copiesRegistry: CopiesRegistry,
    private val targetVaultKeyId: VaultKeyId,
) : VaultTransferChecker() {

    override fun execute() {
        val copy = snippetCopyFactory.duplicate(originalSnippet)
        copy.vaultKeyId = targetVaultKeyId
        copy.shared = !copy.vaultKeyId.isPersonal()
        copy.idInDatabase = DbWriter.save(copy)
        copiesRegistry.registerCopy(originalSnippet, copy)
        // Needs the saved copy's id, so it must run after DbWriter.save.
        relinkStartupSnippet(copy.idInDatabase)
    }

    private fun relinkStartupSnippet(newSnippetId: Long) {
        // The first pass points every graph config whose startup snippet is the original at the
        // copy.
        graph.sshRemoteConfigs().forEach { config ->
            if (config.startupSnippetId == originalSnippet.idInDatabase) {
                config.startupSnippetId = newSnippetId
                DbWriter.save(config)
            }
        }

        // Copied configs keep the original snippet; their copies get the new one
        graph.sshRemoteConfigs().forEach { config ->
            val configCopyId = copiesRegistry.findCopy(
                config.idInDatabase,
                com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel::class.java
            )
            // This pass runs after the first one, so it overrides it for configs that used the
            // snippet and have a registered copy. For example, with snippet 7 copied as 42 and
            // config 10 copied as 11, config 10 is first set to 42 and then back to 7. Config 11
            // is set to 42. Configs with another startup snippet are left alone.
            if (configCopyId != null && config.startupSnippetId == newSnippetId) {
                config.startupSnippetId = originalSnippet.idInDatabase
                DbWriter.save(config)
                repository.findSshConfig(configCopyId)?.let { configCopy ->
                    configCopy.startupSnippetId = newSnippetId
                    DbWriter.save(configCopy)
                }
            }
        }
    }
}
