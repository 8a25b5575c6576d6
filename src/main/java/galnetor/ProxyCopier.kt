/*
 * Copies a proxy into a target vault and rewires what depends on it. The copy is saved once to get
 * an id, and it is registered in copiesRegistry. Next, the copied SSH config that used the
 * original proxy is pointed at the new proxy. Last, the copy gets an identity in the target vault
 * and is saved a second time.
 */
package galnetor

import app.vault.copy.CopiesRegistry
import app.vault.copy.IdentityCopier as IdentityCopyFactory
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonal
import storage.DbWriter

class ProxyCopier(
    private val proxyCopyFactory: app.vault.copy.ProxyCopier = app.vault.copy.ProxyCopier(),
    private val originalProxy: ProxyDBModel,
    private val copiesRegistry: CopiesRegistry,
    private val targetVaultKeyId: VaultKeyId,
) : VaultTransferChecker() {

    override fun execute() {
        val copy = proxyCopyFactory.duplicate(originalProxy)
        copy.vaultKeyId = targetVaultKeyId
        copy.shared = !targetVaultKeyId.isPersonal()
        copy.idInDatabase = DbWriter.save(copy)

        copiesRegistry.registerCopy(originalProxy, copy)

        // Runs after the save, because the copied config needs the proxy copy's database id.
        relinkSshConfig(copy.idInDatabase)

        // The identity is resolved after the first save, so the second save writes the updated
        // identityId; a proxy without identity keeps none.
        copy.identityId = originalProxy.identityId?.let { resolveIdentity(it) }
        DbWriter.save(copy)
    }

    private fun relinkSshConfig(newProxyId: Long) {
        // Only configs that already have a registered copy are changed. The original config keeps
        // the original proxy.
        repository.findSshConfigByProxy(originalProxy.idInDatabase)?.let { original ->
            val copyId = copiesRegistry.findCopy(
                original.idInDatabase,
                com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel::class.java
            )
            if (copyId != null) {
                repository.findSshConfig(copyId)?.let { configCopy ->
                    configCopy.proxyId = newProxyId
                    DbWriter.save(configCopy)
                }
            }
        }
    }

    // Uses the registered copy of the identity, or copies the identity into the target vault
    private fun resolveIdentity(identityId: Long): Long? {
        return copiesRegistry.findCopy(
            identityId,
            IdentityDBModel::class.java
        ) ?: run {
            repository.findIdentity(identityId)?.let { identity ->
                val copy = IdentityCopyFactory().duplicate(identity)
                copy.vaultKeyId = targetVaultKeyId
                copy.shared = !targetVaultKeyId.isPersonal()
                copy.idInDatabase = DbWriter.save(copy)
                copiesRegistry.registerCopy(identity, copy)
                copy.idInDatabase
            } ?: null
        } ?: null
    }
}
