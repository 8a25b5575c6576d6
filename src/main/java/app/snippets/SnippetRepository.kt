/*
 * The snippets' server side behind a sign-in: the SRP session with its salt, the auth API and the
 * stored API key.
 */
package app.snippets

import app.sync2.ApiKeyStore
import app.sync2.SrpClientSession
import app.sync2.SrpSaltRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.repositories.auth.AuthApiRepository

class SnippetRepository internal constructor(
    private val srpClientSession: SrpClientSession,
    private val srpSaltRepository: SrpSaltRepository,
    private val authApiRepository: AuthApiRepository,
    private val apiKeyStore: ApiKeyStore,
    private val torsanoStorage: TermiusStorage
)
