/*
 * The signed-in account's details, kept as JSON in the insensitive key-value store.
 */
package com.server.auditor.ssh.client.app.repo

import app.di.KeyValueRepository
import kotlinx.serialization.json.Json

class AccountRepository(
    private val keyValueRepository: KeyValueRepository,
    private val json: Json
)
