/*
 * The team members' online state, cached for offline use: written through the online-cache
 * store, read back through its provider, with secrets in the secure storage.
 */
package com.server.auditor.ssh.client.repositories.team

import app.onlinecache.OnlineCacheProvider
import app.onlinecache.OnlineCacheStore
import app.security.storage.EncryptedKeyValueStorage
import app.sync.SecureStorage

class TeamMembersOnlineCacheRepository(
    private val secureStorage: SecureStorage,
    private val onlineCacheStore: OnlineCacheStore,
    private val onlineCacheProvider: OnlineCacheProvider,
    private val keyValueStorage: EncryptedKeyValueStorage
)
