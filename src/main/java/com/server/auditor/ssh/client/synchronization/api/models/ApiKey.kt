/*
 * The account's API key: the user name and the key that authorize every sync request.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiKey(var username: String, val key: String)
