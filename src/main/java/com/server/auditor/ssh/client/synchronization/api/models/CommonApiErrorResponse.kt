/*
 * The error body most sync endpoints answer with.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommonApiErrorResponse(@SerialName("error_message") val errorMessage: String? = null)
