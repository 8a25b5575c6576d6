/*
 * The settings the server sends, kept as JSON in the insensitive key-value store.
 */
package com.server.auditor.ssh.client.interactors

import app.di.KeyValueRepository
import kotlinx.serialization.json.Json

class RemoteSettingsInteractor(
    private val keyValueRepository: KeyValueRepository,
    private val json: Json
)
