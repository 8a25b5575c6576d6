/*
 * The tags synced with the server through the tag API, with the stored API key.
 */
package app.vault

import app.sync2.ApiKeyStore
import app.sync2.TagApi
import com.server.auditor.ssh.client.app.TermiusStorage

class TagRepository(
    private val tagApi: TagApi,
    private val apiKeyStore: ApiKeyStore,
    private val torsanoStorage: TermiusStorage
)
