/*
 * The enterprise the account belongs to.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.Serializable

@Serializable
data class EnterpriseResponse(val id: Int, val name: String? = null)
