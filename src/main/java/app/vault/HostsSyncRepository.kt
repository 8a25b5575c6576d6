/*
 * The hosts' sync with the server, signed in through the auth repository with the stored API key.
 */
package app.vault

import app.sync2.ApiKeyStore
import com.server.auditor.ssh.client.repositories.auth.AuthRepository

class HostsSyncRepository(
    private val authRepository: AuthRepository,
    private val apiKeyStore: ApiKeyStore
)
