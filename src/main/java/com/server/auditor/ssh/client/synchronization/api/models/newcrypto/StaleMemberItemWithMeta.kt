/*
 * A page of team members who have not updated their encryption.
 */
package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StaleMemberItemWithMeta(val objects: List<StaleMemberObject> = emptyList())

@Serializable
data class StaleMemberObject(
    val email: String = "",
    @SerialName("latest_activity") val latestActivity: String = ""
)
