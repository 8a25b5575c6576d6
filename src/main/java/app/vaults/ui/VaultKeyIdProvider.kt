/*
 * Gives blocking access to vault records and to the default vault key id. The companion holds
 * shared, process-wide dependencies: the session log repo from the service locator, a
 * VaultsRepository instance, and a KeyResolver built on demand. getKeyList and getDefaultKeyId
 * wrap suspend calls in runBlocking, so they hold the calling thread until the fetch finishes.
 */
package app.vaults.ui

import app.helpers.SessionLogRepository as SessionLogRepo
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import datasource.SessionLogDataSource
import filters.isDefaultShared
import keystate.KeyStateChecker
import kotlinx.coroutines.runBlocking
import app.di.ServiceLocator
import model.VaultRecord
import repository.VaultsRepository
import resolver.KeyResolver

abstract class VaultKeyIdProvider {

    companion object {

        private val repository: SessionLogRepo = ServiceLocator.sessionLogRepo
        private val keyManager: VaultsRepository = VaultsRepository.getInstance()
        /**
         * Built on first use, which is the first isKeyLocked call.
         */
        private val keyResolver: KeyResolver by lazy {
            KeyResolver(SessionLogDataSource(repository))
        }

        private suspend fun fetchKeyId(): VaultKeyId {
            // Records whose role is exactly "Member" are dropped, and the first remaining record
            // is taken as the default.
            val vaultKeys = keyManager.fetchRecords().filter {
                it.role != "Member"
            }
            if (vaultKeys.isEmpty())
                return VaultKeyId.zero()
            val defaultKey = vaultKeys.first()
            if (defaultKey.isDefaultShared())
                // A default-shared key gives VaultKeyId.zero() while the resolved key state is
                // locked and its own keyId otherwise. An empty list also gives zero.
                return if (isKeyLocked()) VaultKeyId.zero() else defaultKey.keyId
            return defaultKey.keyId
        }

        private suspend fun isKeyLocked(): Boolean {
            return KeyStateChecker.isLocked(keyResolver.resolve())
        }

        suspend fun fetchKeys(): List<VaultRecord> {
            return keyManager.fetchKeys()
        }

        fun getKeyList(): List<VaultRecord> {
            return runBlocking { fetchKeys() }
        }

        fun getDefaultKeyId(): VaultKeyId {
            return runBlocking { fetchKeyId() }
        }
    }
}
