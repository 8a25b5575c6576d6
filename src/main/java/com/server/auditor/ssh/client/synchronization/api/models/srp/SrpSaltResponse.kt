/*
 * The account's SRP salt (Base64) and the identifier to sign in with.
 */
package com.server.auditor.ssh.client.synchronization.api.models.srp

import kotlinx.serialization.Serializable

@Serializable
data class SrpSaltResponse(val salt: String, val identifier: String)
