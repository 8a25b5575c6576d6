/*
 * The account as the sync server returns it in one request: account, subscriptions, team(s),
 * enterprise and access objects; every section may be absent.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BulkAccountResponse(
    val account: AccountResponse? = null,
    @SerialName("personal_subscription") val personalSubscription: PersonalSubscriptionResponse? = null,
    @SerialName("team_subscription") val teamSubscription: TeamSubscriptionResponse? = null,
    val team: TeamResponse? = null,
    val enterprise: EnterpriseResponse? = null,
    val teams: List<TeamResponse> = emptyList(),
    @SerialName("access_objects") val accessObjects: List<AccessObjectResponse>? = null
)
