/*
 * The account's team: name, owner, counts, the member's permissions and role, its encryption
 * schema and any pending action.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * id, name and owner have no defaults, so a team missing any of them fails to decode, and so does
 * the BulkAccountResponse that holds it. ownerId, membersCount and slotsCount become 0 when
 * absent, so a 0 may mean "not sent". teamPermissions becomes empty. encryptionSchema and
 * pendingAction are kept as raw strings.
 */
@Serializable
data class TeamResponse(
    val id: Int,
    val name: String,
    val owner: String,
    @SerialName("owner_full_name") val ownerFullName: String? = null,
    @SerialName("owner_latest_activity") val ownerLatestActivity: String? = null,
    @SerialName("owner_id") val ownerId: Int = 0,
    @SerialName("members_count") val membersCount: Int = 0,
    @SerialName("slots_count") val slotsCount: Int = 0,
    @SerialName("team_permissions") val teamPermissions: List<String> = emptyList(),
    @SerialName("is_owner") val isOwner: Boolean = false,
    @SerialName("two_factor_auth") val twoFactorAuth: Boolean = false,
    @SerialName("encryption_schema") val encryptionSchema: String? = null,
    @SerialName("pending_action") val pendingAction: String? = null
)
