/*
 * The enterprise plan the account belongs to, as cached in the key-value storage.
 */
package com.server.auditor.ssh.client.models

import kotlinx.serialization.Serializable

@Serializable
data class EnterprisePlanData(
    val id: Int,
    val name: String? = null,
)
