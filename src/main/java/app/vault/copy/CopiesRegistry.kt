/*
 * Record of which entity was copied into which, keyed by local id and exact model class: the
 * companion is the default one, and each other target vault gets its own. registerCopy stores the
 * first mapping for an original and refuses later ones. findCopy looks a mapping up and returns the
 * copy's id only if the matching database adapter still finds that row locally. The map is shared
 * state that lives until clear is called.
 */
package app.vault.copy

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.adapters.DbAdapter
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel

open class CopiesRegistry {

    companion object Default : CopiesRegistry()

    private val copiesByKey = HashMap<RegistryKey, RegistryKey>()

    /**
     * Maps a model class to its database adapter. HostDBModel and HostWithTagsModel share the host
     * adapter, and any other class gets null.
     */
    private fun adapterFor(c: Class<*>): DbAdapter<*>? {
        return when {
            c == IdentityDBModel::class.java        -> AppDatabaseAccess.getInstance().identityDBAdapter
            c == SshKeyDBModel::class.java          -> AppDatabaseAccess.getInstance().sshKeyDBAdapter
            c == SnippetDBModel::class.java         -> AppDatabaseAccess.getInstance().snippetDBAdapter
            c == ProxyDBModel::class.java           -> AppDatabaseAccess.getInstance().proxyDBAdapter
            c == HostDBModel::class.java            -> AppDatabaseAccess.getInstance().hostDBAdapter
            c == HostWithTagsModel::class.java      -> AppDatabaseAccess.getInstance().hostDBAdapter
            c == SshRemoteConfigDBModel::class.java -> AppDatabaseAccess.getInstance().sshConfigDBAdapter
            c == TelnetRemoteConfigDBModel::class.java -> AppDatabaseAccess.getInstance().telnetConfigDBAdapter
            else                                     -> null
        }
    }

    private fun hasLocalItem(id: Long, c: Class<*>): Boolean {
        val adapter = adapterFor(c)
        // A null adapter and a missing row both give false.
        return adapter?.getItemByLocalId(id) != null
    }

    fun registerCopy(originalEntity: SyncableModel, copiedEntity: SyncableModel): Boolean {
        val originalKey = RegistryKey(originalEntity.idInDatabase, originalEntity.javaClass)
        val copiedKey = RegistryKey(copiedEntity.idInDatabase, copiedEntity.javaClass)
        return when {
            // First registration wins: a second copy of the same original returns false and leaves
            // the existing mapping intact, so host 5 already mapped to 9 stays mapped to 9.
            originalKey in copiesByKey -> false
            else -> {
                copiesByKey[originalKey] = copiedKey
                true
            }
        }
    }

    fun clear() {
        copiesByKey.clear()
    }

    fun findCopy(idOfOriginalEntity: Long, entityClass: Class<*>): Long? {
        val key = RegistryKey(idOfOriginalEntity, entityClass)
        val registryEntry = copiesByKey[key] ?: return null
        // Classes without an adapter never yield a copy id, even when a mapping exists, and a
        // deleted copy row reads as no copy.
        return registryEntry.idOfEntity.takeIf { hasLocalItem(it, entityClass) }
    }
}
