/*
 * Something the account has access to, with the period of access when it is limited.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.Serializable

@Serializable
data class AccessObjectResponse(val title: String, val period: AccessObjectPeriodResponse? = null)

@Serializable
data class AccessObjectPeriodResponse(val start: String, val end: String)
