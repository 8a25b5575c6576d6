/*
 * The account's current billing period.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.Serializable

@Serializable
data class CurrentPeriodResponse(val from: String? = null, val until: String? = null)
