/*
 * One customer survey answer as sent to the server: action, score, date shown and comment.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomerSurveyPayload(
    val action: CustomerSurveyAction?,
    val score: Int?,
    @SerialName("date_triggered") val dateTriggered: String?,
    val comment: String?
)
