/*
 * The account's personal subscription: when it started, until when it holds, where it was bought and
 * its status.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonalSubscriptionResponse(
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("valid_until") val validUntil: String? = null,
    val platform: String? = null,
    val status: String? = null
)
